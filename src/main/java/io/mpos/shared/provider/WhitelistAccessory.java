/*
 * Holds one accessory's whitelist entry: identity fields passed to the constructor, version
 * strings and a transaction counter filled in by setters, three lists of
 * WhitelistAccessoryRequirement, the results of an encryption check and an update check, terminal
 * ids per payment scheme and a set of required encryption kinds. Instances are mutable and have no
 * synchronization. Requirement lists start as null and are created on the first add call. The two
 * status fields start at UNKNOWN and requiredEncryption at an empty set. equals and hashCode read
 * the same twelve fields, while toString prints all sixteen.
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
 * Encapsulates the different properties from the whitelist for an accessory.
 */
public class WhitelistAccessory {

    /**
     * Result held in encryptionStatus, which stays UNKNOWN until setEncryptionStatus is called.
     */
    public enum EncryptionStatus {
        UNKNOWN,
        OK,
        INVALID
    }

    /**
     * Result held in updateStatus, which stays UNKNOWN until setUpdateStatus is called.
     */
    public enum UpdateStatus {
        UNKNOWN,
        DEVICE_PERFORMS_CHECK,
        OK,
        INVALID
    }

    /**
     * Values are gathered in an EnumSet, so an accessory can require several kinds at once or
     * none.
     */
    public enum RequiredEncryption {
        SRED,
        PIN,
        GENERIC,
        UNKNOWN
    }


    private String identifier;
    private String status;
    private AccessoryType type;
    private String serialNumber;
    private String terminalIdentifier;
    private String configurationVersion;
    private String softwareVersion;
    private String firmwareVersion;
    private Integer transactionCounter;
    /**
     * Null, not empty, until addSoftwareRequirement or setRequiredSoftware is called, so
     * getRequiredSoftware can return null; the same holds for the next two lists.
     */
    private List<WhitelistAccessoryRequirement> requiredSoftware;
    private List<WhitelistAccessoryRequirement> requiredConfiguration;
    private List<WhitelistAccessoryRequirement> requiredFirmware;
    private EncryptionStatus encryptionStatus = EncryptionStatus.UNKNOWN;
    private UpdateStatus updateStatus = UpdateStatus.UNKNOWN;
    /**
     * Declared as HashMap, so setTerminalIds accepts only a HashMap, but getTerminalIds returns it
     * as Map; null until set.
     */
    private HashMap<PaymentDetailsScheme, String> terminalIds;
    /**
     * Starts empty, and setRequiredEncryption turns null into an empty set, so this field never
     * holds null.
     */
    private EnumSet<RequiredEncryption> requiredEncryption = EnumSet.noneOf(RequiredEncryption.class);

    /**
     * Arguments arrive in a different order from the fields (serialNumber first, identifier
     * third), so callers must match this signature rather than the field list.
     */
    public WhitelistAccessory(String serialNumber, String status, String identifier, AccessoryType type, String terminalIdentifier, final String transactionCounter) {
        this.identifier = identifier;
        this.status = status;
        this.type = type;
        this.serialNumber = serialNumber;
        this.terminalIdentifier = terminalIdentifier;
        if (transactionCounter != null) {
            // Parsed as a decimal int: "17" gives 17 and "-3" gives -3, while "", "abc" or a value
            // outside the int range throws NumberFormatException out of the constructor; null
            // skips parsing and leaves the counter null.
            this.transactionCounter = Integer.valueOf(transactionCounter);
        }


    }

    /**
     * Adds a software requirement.
     */
    public void addSoftwareRequirement(final WhitelistAccessoryRequirement requirements) {
        if(requiredSoftware == null) {
            requiredSoftware = new ArrayList<>();
        }
        // Requirements keep call order and duplicates are not checked, so adding one twice stores
        // it twice and changes equals and hashCode.
        requiredSoftware.add(requirements);
    }

    /**
     * Adds a config requirement.
     */
    public void addConfigRequirement(final WhitelistAccessoryRequirement requirements) {
        // A list given earlier through setRequiredConfiguration is appended to in place rather
        // than replaced.
        if(requiredConfiguration == null) {
            requiredConfiguration = new ArrayList<>();
        }
        requiredConfiguration.add(requirements);
    }

    /**
     * Adds a firmware requirement.
     */
    public void addFirmwareRequirement(final WhitelistAccessoryRequirement requirements) {
        if(requiredFirmware == null) {
            requiredFirmware = new ArrayList<>();
        }
        requiredFirmware.add(requirements);
    }


    /**
     * Returns the identifier.
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Returns status of the device.
     */
    public String getStatus() {
        return status;
    }

    /**
     * Returns the type for that accessory.
     */
    public AccessoryType getType() {
        return type;
    }

    /**
     * Returns the serialNumber.
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Returns the terminalIdentifier.
     */
    public String getTerminalIdentifier() {
        return terminalIdentifier;
    }

    /**
     * Returns the configurationVersion.
     */
    public String getConfigurationVersion() {
        return configurationVersion;
    }

    /**
     * Returns the softwareVersion.
     */
    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(final String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public void setConfigurationVersion(final String configurationVersion) {
        this.configurationVersion = configurationVersion;
    }
    /**
     * Returns the list of required software versions.
     */
    public List<WhitelistAccessoryRequirement> getRequiredSoftware() {
        // Returns the stored list itself, so changes a caller makes to it change this accessory
        // and its equality.
        return requiredSoftware;
    }

    /**
     * Replaces any list built by addSoftwareRequirement; passing null puts the field back in its
     * unset state, and the next add starts a new list.
     */
    public void setRequiredSoftware(final List<WhitelistAccessoryRequirement> requiredSoftware) {
        this.requiredSoftware = requiredSoftware;
    }

    public void setRequiredFirmware(final List<WhitelistAccessoryRequirement> requiredFirmware) {
        this.requiredFirmware = requiredFirmware;
    }
    /**
     * Returns the firmwareVersion.
     */
    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    /**
     * Returns the list of required configurations.
     */
    public List<WhitelistAccessoryRequirement> getRequiredConfiguration() {
        return requiredConfiguration;
    }

    /**
     * Returns the list of required firmware versions.
     */
    public List<WhitelistAccessoryRequirement> getRequiredFirmware() {
        return requiredFirmware;
    }

    public void setRequiredConfiguration(final List<WhitelistAccessoryRequirement> requiredConfiguration) {
        this.requiredConfiguration = requiredConfiguration;
    }

    /**
     * Null when the constructor received null and setTransactionCounter has not been called.
     */
    public Integer getTransactionCounter() {
        return transactionCounter;
    }

    public void setTransactionCounter(final Integer transactionCounter) {
        this.transactionCounter = transactionCounter;
    }

    /**
     * Returns the status of the encryption check.
     */
    public @NotNull EncryptionStatus getEncryptionStatus() {
        return encryptionStatus;
    }

    public void setEncryptionStatus(@NotNull final EncryptionStatus encryptionStatus) {
        this.encryptionStatus = encryptionStatus;
    }

    /**
     * Returns the status of the software update check.
     */
    public @NotNull UpdateStatus getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(@NotNull final UpdateStatus updateStatus) {
        this.updateStatus = updateStatus;
    }

    public void setTerminalIds(final HashMap<PaymentDetailsScheme, String> terminalIds) {
        this.terminalIds = terminalIds;
    }

    /**
     * Returns the terminalIds per PaymentDetailsScheme.
     */
    public Map<PaymentDetailsScheme, String> getTerminalIds() {
        // May be null when setTerminalIds was never called; it returns the stored map, not a copy.
        return terminalIds;
    }

    /**
     * Returns the terminalId associated with the given PaymentDetailsScheme.
     */
    public String getTerminalId(final PaymentDetailsScheme scheme) {
        // A null map, an absent key and a key mapped to null all give null here, so callers cannot
        // tell these cases apart.
        if (terminalIds == null || !terminalIds.containsKey(scheme)) {
            return null;
        }

        return terminalIds.get(scheme);
    }

    public EnumSet<RequiredEncryption> getRequiredEncryption() {
        return requiredEncryption;
    }

    public void setRequiredEncryption(EnumSet<RequiredEncryption> requiredEncryption) {
        // Replacing null with a fresh empty set keeps getRequiredEncryption non-null for callers.
        if(requiredEncryption == null) {
            this.requiredEncryption = EnumSet.noneOf(RequiredEncryption.class);
        } else {
            // The caller's set is kept as is, so later changes to it show up in this accessory.
            this.requiredEncryption = requiredEncryption;
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // instanceof rejects null and accepts subclasses of this class.
        if (!(o instanceof WhitelistAccessory)) return false;

        WhitelistAccessory that = (WhitelistAccessory) o;

        // Each check below is null-safe: two nulls count as equal, and a null against a value does
        // not.
        if (configurationVersion != null ? !configurationVersion.equals(that.configurationVersion) : that.configurationVersion != null)
            return false;
        if (firmwareVersion != null ? !firmwareVersion.equals(that.firmwareVersion) : that.firmwareVersion != null)
            return false;
        if (identifier != null ? !identifier.equals(that.identifier) : that.identifier != null)
            return false;
        // List.equals compares elements in order, so the same requirements added in a different
        // order make two accessories unequal.
        if (requiredConfiguration != null ? !requiredConfiguration.equals(that.requiredConfiguration) : that.requiredConfiguration != null)
            return false;
        if (requiredFirmware != null ? !requiredFirmware.equals(that.requiredFirmware) : that.requiredFirmware != null)
            return false;
        if (requiredSoftware != null ? !requiredSoftware.equals(that.requiredSoftware) : that.requiredSoftware != null)
            return false;
        if (serialNumber != null ? !serialNumber.equals(that.serialNumber) : that.serialNumber != null)
            return false;
        if (softwareVersion != null ? !softwareVersion.equals(that.softwareVersion) : that.softwareVersion != null)
            return false;
        if (status != null ? !status.equals(that.status) : that.status != null) return false;
        if (terminalIdentifier != null ? !terminalIdentifier.equals(that.terminalIdentifier) : that.terminalIdentifier != null)
            return false;
        if (transactionCounter != null ? !transactionCounter.equals(that.transactionCounter) : that.transactionCounter != null)
            return false;
        // type is compared by identity with !=, not through equals().
        if (type != that.type) return false;

        // encryptionStatus, updateStatus, terminalIds and requiredEncryption are not compared, so
        // accessories that differ only in these are equal.
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the same twelve fields as equals with multiplier 31 and uses 0 for null, so equal
        // objects hash alike; example: with only transactionCounter = 5 set, the result is 5 after
        // that step and 5·31·31·31 = 148955 at the end.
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
        // Prints all sixteen fields, including those that equals ignores; string fields are
        // wrapped in single quotes, so a null one prints as 'null'.
        return "WhitelistAccessory{" +
                "identifier='" + identifier + "'" +
                ", status='" + status + "'" +
                ", type=" + type +
                ", serialNumber='" + serialNumber + "'" +
                ", terminalIdentifier='" + terminalIdentifier + "'" +
                ", configurationVersion='" + configurationVersion + "'" +
                ", softwareVersion='" + softwareVersion + "'" +
                ", firmwareVersion='" + firmwareVersion + "'" +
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
}
