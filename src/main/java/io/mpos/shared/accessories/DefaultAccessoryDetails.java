/*
 * Holds a mutable description of an accessory: its serial number, OS version, software version and
 * type strings, plus an AccessoryType. An instance is built from the four strings or copied from
 * another instance. It then changes through setters, or through a merge in which the other
 * instance's non-null values overwrite. Equality and hashing use only the four strings, so an
 * instance stored as a hash key must not have those strings changed while it is stored.
 */
package io.mpos.shared.accessories;

import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryType;

/**
 * Implements both the imported io.mpos.accessories interface and the shared-package interface of
 * the same simple name, so the second one needs its fully qualified name.
 */
public class DefaultAccessoryDetails implements AccessoryDetails, io.mpos.shared.accessories.AccessoryDetails {

    private String mSerialNumber;
    private String mOsVersion;
    private String mSoftwareVersion;
    private String mType;

    /**
     * Copy constructor. It casts, so any other AccessoryDetails implementation throws
     * ClassCastException and null throws NullPointerException.
     */
    public DefaultAccessoryDetails(AccessoryDetails details) {
        DefaultAccessoryDetails source = (DefaultAccessoryDetails) details;
        mSerialNumber = source.getSerialNumber();
        mOsVersion = source.getOsVersion();
        mSoftwareVersion = source.getSoftwareVersion();
        mType = source.getType();
        // Copies the accessory type as well, so the copy matches the source in all five fields.
        mAccessoryType = source.getAccessoryType();
    }

    /**
     * Leaves the accessory type null until setAccessoryType or a merge supplies one.
     */
    public DefaultAccessoryDetails(final String serialNumber, final String osVersion, final String softwareVersion, final String type) {
        mSerialNumber = serialNumber;
        mOsVersion = osVersion;
        mSoftwareVersion = softwareVersion;
        mType = type;
    }

    @Override
    public String getSerialNumber() {
        return mSerialNumber;
    }

    public void setSerialNumber(final String serialNumber) {
        mSerialNumber = serialNumber;
    }

    @Override
    public String getOsVersion() {
        return mOsVersion;
    }

    @Override
    public String getSoftwareVersion() {
        return mSoftwareVersion;
    }

    @Override
    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    @Override
    public AccessoryType getAccessoryType() {
        return mAccessoryType;
    }

    public void setAccessoryType(AccessoryType accessoryType) {
        mAccessoryType = accessoryType;
    }

    public void setOsVersion(String osVersion) {
        mOsVersion = osVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        mSoftwareVersion = softwareVersion;
    }

    /**
     * Not part of equals, hashCode or toString.
     */
    private AccessoryType mAccessoryType;

    /**
     * Only non-null fields of the argument overwrite. A null argument changes nothing. Example:
     * current serial "A" and type "X", merged with serial null and type "Y", gives serial "A" and
     * type "Y".
     */
    public void mergeWithAccessoryDetails(DefaultAccessoryDetails details) {
        // Each field is checked on its own, so a merge can update any subset of fields, but it can
        // never reset a field to null.
        if (details == null) return;
        if (details.getAccessoryType() != null) {
            setAccessoryType(details.getAccessoryType());
        }
        if (details.getType() != null) {
            setType(details.getType());
        }
        if (details.getSerialNumber() != null) {
            setSerialNumber(details.getSerialNumber());
        }
        if (details.getSoftwareVersion() != null) {
            setSoftwareVersion(details.getSoftwareVersion());
        }
        if (details.getOsVersion() != null) {
            setOsVersion(details.getOsVersion());
        }
    }

    @Override
    public String toString() {
        // A null field prints as the text null inside the quotes, for example mType='null'.
        return "DefaultAccessoryDetails{" +
                "mSerialNumber='" + mSerialNumber + '\'' +
                ", mOsVersion='" + mOsVersion + '\'' +
                ", mSoftwareVersion='" + mSoftwareVersion + '\'' +
                ", mType='" + mType + '\'' +
                '}';
    }

    /**
     * Requires the exact same class and compares the four strings only. Two details that differ
     * only in accessory type are equal, which keeps hashCode consistent with equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DefaultAccessoryDetails that = (DefaultAccessoryDetails) o;

        // Null-safe comparison: two nulls match, while null against a non-null value returns
        // false.
        if (mOsVersion != null ? !mOsVersion.equals(that.mOsVersion) : that.mOsVersion != null)
            return false;
        if (mSerialNumber != null ? !mSerialNumber.equals(that.mSerialNumber) : that.mSerialNumber != null)
            return false;
        if (mSoftwareVersion != null ? !mSoftwareVersion.equals(that.mSoftwareVersion) : that.mSoftwareVersion != null)
            return false;
        if (mType != null ? !mType.equals(that.mType) : that.mType != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the four strings in the order serial, OS, software, type with multiplier 31,
        // where a null string counts as 0. All four null gives 0, and a single non-null type with
        // hash h gives h. Overflow wraps silently in int arithmetic.
        int result = mSerialNumber != null ? mSerialNumber.hashCode() : 0;
        result = 31 * result + (mOsVersion != null ? mOsVersion.hashCode() : 0);
        result = 31 * result + (mSoftwareVersion != null ? mSoftwareVersion.hashCode() : 0);
        result = 31 * result + (mType != null ? mType.hashCode() : 0);
        return result;
    }
}
