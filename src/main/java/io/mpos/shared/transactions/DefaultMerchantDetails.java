/*
 * Holds three optional merchant values: sales organization id, sub-merchant id and descriptor
 * name. Callers can test whether any of them is set and compare instances by value.
 * mergeWithMerchantDetails copies another instance into this one, and only its non-null values
 * overwrite. Merging expects the argument to be this same class.
 */
package io.mpos.shared.transactions;

import io.mpos.transactions.MerchantDetails;

import java.util.Objects;
import java.util.stream.Stream;

public class DefaultMerchantDetails implements MerchantDetails {

    private String salesOrganizationId;
    private String subMerchantId;
    private String descriptorName;

    public DefaultMerchantDetails() {
    }

    public String getSalesOrganizationId() {
        return this.salesOrganizationId;
    }

    public String getSubMerchantId() {
        return this.subMerchantId;
    }

    public String getDescriptorName() {
        return this.descriptorName;
    }

    public void setSalesOrganizationId(String salesOrganizationId) {
        this.salesOrganizationId = salesOrganizationId;
    }

    public void setDescriptorName(String descriptorName) {
        this.descriptorName = descriptorName;
    }

    public void setSubMerchantId(String subMerchantId) {
        this.subMerchantId = subMerchantId;
    }

    @Override
    public String toString() {
        return "DefaultMerchantDetails{" +
                "salesOrganizationId=" + this.salesOrganizationId +
                ", subMerchantId=" + this.subMerchantId +
                ", descriptorName=" + this.descriptorName +
                "}";
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        DefaultMerchantDetails that = (DefaultMerchantDetails) o;

        // Objects.equals treats two nulls as equal, so instances with the same unset fields
        // compare equal.
        if(!Objects.equals(this.salesOrganizationId, that.salesOrganizationId)) return false;
        if(!Objects.equals(this.subMerchantId, that.subMerchantId)) return false;
        return Objects.equals(this.descriptorName, that.descriptorName);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, combined by multiplying by 31, with null counted
        // as 0.
        int result = this.salesOrganizationId != null ? this.salesOrganizationId.hashCode() : 0;
        result = 31 * result + (this.subMerchantId != null ? this.subMerchantId.hashCode() : 0);
        result = 31 * result + (this.descriptorName != null ? this.descriptorName.hashCode() : 0);
        return result;
    }

    /**
     * True only when all three fields are null, and an empty string counts as set. An instance
     * from the no-argument constructor returns true.
     */
    public boolean isMerchantDetailsEmpty() {
        return Stream.of(
                this.salesOrganizationId,
                this.subMerchantId,
                this.descriptorName)
                .allMatch(Objects::isNull);
    }

    public void mergeWithMerchantDetails(MerchantDetails merchantDetails) {
        // The cast throws ClassCastException for any other MerchantDetails implementation, and a
        // null argument throws NullPointerException at the first getter. Example: merging {null,
        // "B", null} into {"A", "X", "D"} gives {"A", "B", "D"}.
        DefaultMerchantDetails defaultMerchantDetails = (DefaultMerchantDetails) merchantDetails;
        if(defaultMerchantDetails.getSalesOrganizationId() != null) {
            this.salesOrganizationId = defaultMerchantDetails.getSalesOrganizationId();
        }

        if(defaultMerchantDetails.getSubMerchantId() != null) {
            this.subMerchantId = defaultMerchantDetails.getSubMerchantId();
        }

        if(defaultMerchantDetails.getDescriptorName() != null) {
            this.descriptorName = defaultMerchantDetails.getDescriptorName();
        }
    }
}
