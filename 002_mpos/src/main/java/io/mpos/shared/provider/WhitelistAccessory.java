/*
 * Holds the whitelist record for one payment accessory. The constructor sets its identity, status,
 * type, serial, terminal identifier and transaction counter, and setters add versions, requirement
 * lists, per-scheme terminal ids, and encryption and update status. The three requirement lists
 * start as null and are created lazily on the first add, or replaced whole by their setters.
 * equals and hashCode use the same twelve fields, so equal instances always hash alike, and
 * toString prints every field, including the ones equality skips.
 */
package io.mpos.shared.provider;

import io.mpos.accessories.AccessoryType;
import io.mpos.paymentdetails.PaymentDetailsScheme;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Represents an accessory that may be used on the platform. The equals ignores the encryption status, the update
 * status, the terminal ids and the required encryption!
 */
public class WhitelistAccessory {
    private String identifier;
    private String status;
    private AccessoryType type;
    private String serialNumber;
    private String terminalIdentifier;
    private String configurationVersion;
    private String softwareVersion;
    private String firmwareVersion;
    /**
     * An Integer rather than an int, so the counter stays null when the constructor receives no
     * counter string.
     */
    private Integer transactionCounter;
    private List<WhitelistAccessoryRequirement> requiredSoftware;
    private List<WhitelistAccessoryRequirement> requiredConfiguration;
    private List<WhitelistAccessoryRequirement> requiredFirmware;
    private EncryptionStatus encryptionStatus = EncryptionStatus.UNKNOWN;
    private UpdateStatus updateStatus = UpdateStatus.UNKNOWN;
    private HashMap<PaymentDetailsScheme, String> terminalIds;
    /**
     * Starts as an empty set, and setRequiredEncryption turns null into an empty set. The getter
     * therefore never returns null.
     */
    private EnumSet<RequiredEncryption> requiredEncryption = EnumSet.noneOf(RequiredEncryption.class);

    public WhitelistAccessory(String serialNumber, String status, String identifier, AccessoryType type, String terminalIdentifier, String transactionCounter) {
        this.identifier = identifier;
        this.status = status;
        this.type = type;
        this.serialNumber = serialNumber;
        this.terminalIdentifier = terminalIdentifier;
        // Integer.valueOf parses the counter as a decimal string: "42" becomes 42. A non-numeric
        // or out-of-range string throws NumberFormatException out of the constructor. A null
        // string leaves the counter null.
        if (transactionCounter != null) {
            this.transactionCounter = Integer.valueOf(transactionCounter);
        }
    }

    /**
     * The first add creates the list and later adds append to it. If setRequiredSoftware stored a
     * caller's list, the add goes into that same list object.
     */
    public void addSoftwareRequirement(WhitelistAccessoryRequirement requirement) {
        if (this.requiredSoftware == null) {
            this.requiredSoftware = new ArrayList<>();
        }
        this.requiredSoftware.add(requirement);
    }

    public void addConfigRequirement(WhitelistAccessoryRequirement requirement) {
        if (this.requiredConfiguration == null) {
            this.requiredConfiguration = new ArrayList<>();
        }
        this.requiredConfiguration.add(requirement);
    }

    public void addFirmwareRequirement(WhitelistAccessoryRequirement requirement) {
        if (this.requiredFirmware == null) {
            this.requiredFirmware = new ArrayList<>();
        }
        this.requiredFirmware.add(requirement);
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getStatus() {
        return status;
    }

    public AccessoryType getType() {
        return type;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getTerminalIdentifier() {
        return terminalIdentifier;
    }

    public String getConfigurationVersion() {
        return configurationVersion;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public void setConfigurationVersion(String configurationVersion) {
        this.configurationVersion = configurationVersion;
    }

    /**
     * Returns the stored list itself, or null when no requirement was ever added or set. Callers
     * must check for null.
     */
    public List<WhitelistAccessoryRequirement> getRequiredSoftware() {
        return requiredSoftware;
    }

    /**
     * Stores the given list as is. Passing null returns the field to its "nothing added" state,
     * and the next add creates a new list.
     */
    public void setRequiredSoftware(List<WhitelistAccessoryRequirement> requiredSoftware) {
        this.requiredSoftware = requiredSoftware;
    }

    public void setRequiredFirmware(List<WhitelistAccessoryRequirement> requiredFirmware) {
        this.requiredFirmware = requiredFirmware;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public List<WhitelistAccessoryRequirement> getRequiredConfiguration() {
        return requiredConfiguration;
    }

    public List<WhitelistAccessoryRequirement> getRequiredFirmware() {
        return requiredFirmware;
    }

    public void setRequiredConfiguration(List<WhitelistAccessoryRequirement> requiredConfiguration) {
        this.requiredConfiguration = requiredConfiguration;
    }

    public Integer getTransactionCounter() {
        return transactionCounter;
    }

    public void setTransactionCounter(Integer transactionCounter) {
        this.transactionCounter = transactionCounter;
    }

    @NotNull
    public EncryptionStatus getEncryptionStatus() {
        return encryptionStatus;
    }

    public void setEncryptionStatus(@NotNull EncryptionStatus encryptionStatus) {
        this.encryptionStatus = encryptionStatus;
    }

    @NotNull
    public UpdateStatus getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(@NotNull UpdateStatus updateStatus) {
        this.updateStatus = updateStatus;
    }

    /**
     * Keeps a reference to the caller's map. getTerminalIds hands that same map back as a Map.
     */
    public void setTerminalIds(HashMap<PaymentDetailsScheme, String> terminalIds) {
        this.terminalIds = terminalIds;
    }

    public Map<PaymentDetailsScheme, String> getTerminalIds() {
        return this.terminalIds;
    }

    /**
     * Returns null in three cases: when no map was set, when the scheme is absent, or when the
     * scheme maps to null. Callers cannot tell these cases apart.
     */
    public String getTerminalId(PaymentDetailsScheme scheme) {
        if (terminalIds != null && terminalIds.containsKey(scheme)) {
            return terminalIds.get(scheme);
        } else {
            return null;
        }
    }

    public EnumSet<RequiredEncryption> getRequiredEncryption() {
        return requiredEncryption;
    }

    /**
     * Null is replaced by an empty EnumSet, which keeps the field non-null.
     */
    public void setRequiredEncryption(EnumSet<RequiredEncryption> requiredEncryption) {
        if (requiredEncryption == null) {
            this.requiredEncryption = EnumSet.noneOf(RequiredEncryption.class);
        } else {
            this.requiredEncryption = requiredEncryption;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WhitelistAccessory)) {
            return false;
        }

        WhitelistAccessory accessory = (WhitelistAccessory) o;

        // Each field check is null-safe. Two nulls match, but null against a value does not match,
        // and a value against null fails through equals.
        if (configurationVersion != null ? !configurationVersion.equals(accessory.configurationVersion) : accessory.configurationVersion != null) {
            return false;
        }
        if (firmwareVersion != null ? !firmwareVersion.equals(accessory.firmwareVersion) : accessory.firmwareVersion != null) {
            return false;
        }
        if (identifier != null ? !identifier.equals(accessory.identifier) : accessory.identifier != null) {
            return false;
        }
        // List.equals compares the lists element by element and in order, so the same requirements
        // in a different order make two accessories unequal. An empty list and a null list also
        // count as different.
        if (requiredConfiguration != null ? !requiredConfiguration.equals(accessory.requiredConfiguration) : accessory.requiredConfiguration != null) {
            return false;
        }
        if (requiredFirmware != null ? !requiredFirmware.equals(accessory.requiredFirmware) : accessory.requiredFirmware != null) {
            return false;
        }
        if (requiredSoftware != null ? !requiredSoftware.equals(accessory.requiredSoftware) : accessory.requiredSoftware != null) {
            return false;
        }
        if (serialNumber != null ? !serialNumber.equals(accessory.serialNumber) : accessory.serialNumber != null) {
            return false;
        }
        if (softwareVersion != null ? !softwareVersion.equals(accessory.softwareVersion) : accessory.softwareVersion != null) {
            return false;
        }
        if (status != null ? !status.equals(accessory.status) : accessory.status != null) {
            return false;
        }
        if (terminalIdentifier != null ? !terminalIdentifier.equals(accessory.terminalIdentifier) : accessory.terminalIdentifier != null) {
            return false;
        }
        if (transactionCounter != null ? !transactionCounter.equals(accessory.transactionCounter) : accessory.transactionCounter != null) {
            return false;
        }
        // Enum constants are singletons, so comparing with != is enough here, and it also handles
        // nulls.
        if (type != accessory.type) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier chain, with null fields adding 0. Each list's hash depends
        // on the order of its elements, which matches the ordered comparison in equals.
        int result = identifier != null ? identifier.hashCode() : 0;
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (serialNumber != null ? serialNumber.hashCode() : 0);
        result = 31 * result + (terminalIdentifier != null ? terminalIdentifier.hashCode() : 0);
        result = 31 * result + (configurationVersion != null ? configurationVersion.hashCode() : 0);
        result = 31 * result + (softwareVersion != null ? softwareVersion.hashCode() : 0);
        result = 31 * result + (firmwareVersion != null ? firmwareVersion.hashCode() : 0);
        result = 31 * result + (transactionCounter != null ? transactionCounter.hashCode() : 0);
        result = 31 * result + (requiredSoftware != null ? requiredSoftware.hashCode() : 0);
        result = 31 * result + (requiredConfiguration != null ? requiredConfiguration.hashCode() : 0);
        result = 31 * result + (requiredFirmware != null ? requiredFirmware.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints the encryption status, update status, terminal ids and required encryption as
        // well. Two instances with different toString output can still be equal.
        return "WhitelistAccessory{" +
                "identifier='" + identifier + '\'' +
                ", status='" + status + '\'' +
                ", type=" + type +
                ", serialNumber='" + serialNumber + '\'' +
                ", terminalIdentifier='" + terminalIdentifier + '\'' +
                ", configurationVersion='" + configurationVersion + '\'' +
                ", softwareVersion='" + softwareVersion + '\'' +
                ", firmwareVersion='" + firmwareVersion + '\'' +
                ", transactionCounter=" + transactionCounter +
                ", requiredSoftware=" + requiredSoftware +
                ", requiredConfiguration=" + requiredConfiguration +
                ", requiredFirmware=" + requiredFirmware +
                ", encryptionStatus=" + encryptionStatus +
                ", updateStatus=" + updateStatus +
                ", terminalIds=" + terminalIds +
                ", requiredEncryption=" + requiredEncryption +
                '}';
    }

    public enum RequiredEncryption {
        SRED,
        PIN,
        GENERIC,
        UNKNOWN
    }

    public enum EncryptionStatus {
        UNKNOWN,
        OK,
        INVALID
    }

    public enum UpdateStatus {
        UNKNOWN,
        DEVICE_PERFORMS_CHECK,
        OK,
        INVALID
    }
}
