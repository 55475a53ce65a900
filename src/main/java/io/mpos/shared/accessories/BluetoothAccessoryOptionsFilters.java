/*
 * Holds the criteria for choosing Bluetooth accessories: required device classes, required name
 * and address prefixes, ordered lists of preferred name and address prefixes, and a
 * preferred-excluded-services int. It only stores these values; no matching happens here.
 */
package io.mpos.shared.accessories;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BluetoothAccessoryOptionsFilters {

    /**
     * Parsed once when the class loads and shared by all instances.
     */
    public static final UUID IAP_BLUETOOTH_UUID = UUID.fromString("00000000-deca-fade-deca-deafdecacaff");

    /**
     * Null until set, which is distinct from an empty set; the given set is stored by reference,
     * not copied.
     */
    private Set<Integer> mRequiredDeviceClasses = null;
    private String mRequiredNamePrefix;
    private String mRequiredAddressPrefix;
    /**
     * Both lists start empty, and their getters return the live lists, so changes made through a
     * getter alter this object.
     */
    private List<String> mPreferredNamePrefixes = new ArrayList<>();
    private List<String> mPreferredAddressPrefixes = new ArrayList<>();

    /**
     * Stays -1 until setPreferredExcludedServices is called.
     */
    private int mPreferredExcludedServices = -1;

    public Set<Integer> getRequiredDeviceClasses() {
        return mRequiredDeviceClasses;
    }

    public void setRequiredDeviceClasses(Set<Integer> requiredDeviceClass) {
        this.mRequiredDeviceClasses = requiredDeviceClass;
    }

    public void setRequiredNamePrefix(String requiredNamePrefix) {
        this.mRequiredNamePrefix = requiredNamePrefix;
    }

    public String getRequiredNamePrefix() {
        return mRequiredNamePrefix;
    }

    public void setRequiredAddressPrefix(String requiredAddressPrefix) {
        mRequiredAddressPrefix = requiredAddressPrefix;
    }

    public String getRequiredAddressPrefix() {
        return mRequiredAddressPrefix;
    }

    public List<String> getPreferredNamePrefixes() {
        return mPreferredNamePrefixes;
    }

    public List<String> getPreferredAddressPrefixes() {
        return mPreferredAddressPrefixes;
    }

    public void addPreferredNamePrefix(String namePrefix) {
        mPreferredNamePrefixes.add(namePrefix);
    }

    public void addPreferredAddressPrefix(String addressPrefix) {
        mPreferredAddressPrefixes.add(addressPrefix);
    }

    public void setPreferredExcludedServices(int preferredExcludedServices) {
        mPreferredExcludedServices = preferredExcludedServices;
    }

    public int getPreferredExcludedServices() {
        return mPreferredExcludedServices;
    }
}
