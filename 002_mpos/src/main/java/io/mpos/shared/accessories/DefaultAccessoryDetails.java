/*
 * Holds the identifying details of an accessory: serial number, OS version, software version, a
 * type string and an AccessoryType, all exposed through the AccessoryDetails interface and all
 * changeable through setters. Instances are built either from the four strings or by copying
 * another instance. mergeWithAccessoryDetails lays the non-null fields of a second instance over
 * this one, so partial details can be folded into a fuller record. equals and hashCode compare
 * only the four strings, so two records that differ just in AccessoryType count as equal; toString
 * also leaves the AccessoryType out.
 */
package io.mpos.shared.accessories;

import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryType;

import org.jetbrains.annotations.Nullable;

public class DefaultAccessoryDetails implements AccessoryDetails {

    private String mSerialNumber;
    private String mOsVersion;
    private String mSoftwareVersion;
    private String mType;
    private AccessoryType mAccessoryType;

    /**
     * The argument is cast to DefaultAccessoryDetails, so any other AccessoryDetails
     * implementation throws ClassCastException and null throws NullPointerException. The field
     * values are copied by reference.
     */
    public DefaultAccessoryDetails(AccessoryDetails details) {
        DefaultAccessoryDetails defaultAccessoryDetails = (DefaultAccessoryDetails) details;
        this.mSerialNumber = defaultAccessoryDetails.getSerialNumber();
        this.mOsVersion = defaultAccessoryDetails.getOsVersion();
        this.mSoftwareVersion = defaultAccessoryDetails.getSoftwareVersion();
        this.mType = defaultAccessoryDetails.getType();
        this.mAccessoryType = defaultAccessoryDetails.getAccessoryType();
    }

    /**
     * mAccessoryType stays null here until setAccessoryType or a merge supplies it.
     */
    public DefaultAccessoryDetails(String serialNumber, String osVersion, String softwareVersion, String type) {
        this.mSerialNumber = serialNumber;
        this.mOsVersion = osVersion;
        this.mSoftwareVersion = softwareVersion;
        this.mType = type;
    }

    @Override
    public String getSerialNumber() {
        return this.mSerialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.mSerialNumber = serialNumber;
    }

    @Nullable
    @Override
    public String getOsVersion() {
        return this.mOsVersion;
    }

    @Nullable
    @Override
    public String getSoftwareVersion() {
        return this.mSoftwareVersion;
    }

    @Override
    public String getType() {
        return this.mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    @Override
    public AccessoryType getAccessoryType() {
        return mAccessoryType;
    }

    public void setAccessoryType(AccessoryType mAccessoryType) {
        this.mAccessoryType = mAccessoryType;
    }

    public void setOsVersion(@Nullable String osVersion) {
        this.mOsVersion = osVersion;
    }

    public void setSoftwareVersion(@Nullable String softwareVersion) {
        this.mSoftwareVersion = softwareVersion;
    }

    /**
     * A null argument leaves this object unchanged. Only non-null fields overwrite, so a null in
     * detailsToMerge never clears a value here. For example, serial "A" and OS "1" merged with
     * serial null and OS "2" gives serial "A" and OS "2".
     */
    public void mergeWithAccessoryDetails(DefaultAccessoryDetails detailsToMerge) {
        if(detailsToMerge == null) {
            return;
        }
        if(detailsToMerge.getAccessoryType() != null) {
            this.setAccessoryType(detailsToMerge.getAccessoryType());
        }
        if(detailsToMerge.getType() != null) {
            this.setType(detailsToMerge.getType());
        }
        if(detailsToMerge.getSerialNumber() != null) {
            this.setSerialNumber(detailsToMerge.getSerialNumber());
        }
        if(detailsToMerge.getSoftwareVersion() != null) {
            this.setSoftwareVersion(detailsToMerge.getSoftwareVersion());
        }
        if(detailsToMerge.getOsVersion() != null) {
            this.setOsVersion(detailsToMerge.getOsVersion());
        }
    }

    @Override
    public String toString() {
        return "DefaultAccessoryDetails{" +
                "mSerialNumber='" + mSerialNumber + '\'' +
                ", mOsVersion='" + mOsVersion + '\'' +
                ", mSoftwareVersion='" + mSoftwareVersion + '\'' +
                ", mType='" + mType + '\'' +
                '}';
    }

    /**
     * The getClass comparison means a subclass instance never equals a DefaultAccessoryDetails.
     * mAccessoryType is not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DefaultAccessoryDetails that = (DefaultAccessoryDetails) o;

        if (mOsVersion != null ? !mOsVersion.equals(that.mOsVersion) : that.mOsVersion != null)
            return false;
        if (mSerialNumber != null ? !mSerialNumber.equals(that.mSerialNumber) : that.mSerialNumber != null)
            return false;
        if (mSoftwareVersion != null ? !mSoftwareVersion.equals(that.mSoftwareVersion) : that.mSoftwareVersion != null)
            return false;
        if (mType != null ? !mType.equals(that.mType) : that.mType != null) return false;

        return true;
    }

    /**
     * Uses the same four fields as equals, so equal objects hash alike. Each null field
     * contributes 0 before the next multiply by 31.
     */
    @Override
    public int hashCode() {
        int result = mSerialNumber != null ? mSerialNumber.hashCode() : 0;
        result = 31 * result + (mOsVersion != null ? mOsVersion.hashCode() : 0);
        result = 31 * result + (mSoftwareVersion != null ? mSoftwareVersion.hashCode() : 0);
        result = 31 * result + (mType != null ? mType.hashCode() : 0);
        return result;
    }
}
