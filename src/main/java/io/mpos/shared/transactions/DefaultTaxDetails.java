/*
 * Holds optional tax data: a merchant tax id, three included tax amounts and a sales slip number.
 * All fields start null, and isTaxDetailsEmpty reports whether any of them has been set. equals
 * and hashCode compare by value. mergeWithTaxDetails overlays the non-null fields of another
 * instance of this class.
 */
package io.mpos.shared.transactions;

import io.mpos.transactions.TaxDetails;

import java.math.BigDecimal;
import java.util.Objects;
import java.util.stream.Stream;

public class DefaultTaxDetails implements TaxDetails {

    private String merchantTaxId;
    /**
     * A null amount means no value was given, which is not the same as an explicit zero.
     */
    private BigDecimal includedTaxAmount;
    private BigDecimal includedLocalTaxAmount;
    private BigDecimal includedNationalTaxAmount;
    /**
     * Integer rather than int, so an unset slip number is null and can be told apart from zero.
     */
    private Integer salesSlipNumber;

    public DefaultTaxDetails() {
    }

    public String getMerchantTaxId() {
        return this.merchantTaxId;
    }

    public BigDecimal getIncludedTaxAmount() {
        return this.includedTaxAmount;
    }

    public BigDecimal getIncludedLocalTaxAmount() {
        return this.includedLocalTaxAmount;
    }

    public BigDecimal getIncludedNationalTaxAmount() {
        return this.includedNationalTaxAmount;
    }

    public Integer getSalesSlipNumber() {
        return this.salesSlipNumber;
    }

    public void setMerchantTaxId(String merchantTaxId) {
        this.merchantTaxId = merchantTaxId;
    }

    public void setIncludedTaxAmount(BigDecimal includedTaxAmount) {
        this.includedTaxAmount = includedTaxAmount;
    }

    public void setIncludedLocalTaxAmount(BigDecimal includedLocalTaxAmount) {
        this.includedLocalTaxAmount = includedLocalTaxAmount;
    }

    public void setIncludedNationalTaxAmount(BigDecimal includedNationalTaxAmount) {
        this.includedNationalTaxAmount = includedNationalTaxAmount;
    }

    public void setSalesSlipNumber(Integer salesSlipNumber) {
        this.salesSlipNumber = salesSlipNumber;
    }

    @Override
    public String toString() {
        return "DefaultTaxDetails{" +
                "merchantTaxId=" + this.merchantTaxId +
                "includedTaxAmount=" + this.includedTaxAmount +
                ", includedLocalTaxAmount=" + this.includedLocalTaxAmount +
                ", includedNationalTaxAmount=" + this.includedNationalTaxAmount +
                ", salesSlipNumber=" + this.salesSlipNumber +
                "}";
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        DefaultTaxDetails that = (DefaultTaxDetails) o;

        if(!Objects.equals(this.merchantTaxId, that.merchantTaxId)) return false;
        // BigDecimal.equals also compares scale, so amounts of 1.0 and 1.00 make two instances
        // unequal, and their hash codes differ as well.
        if(!Objects.equals(this.includedTaxAmount, that.includedTaxAmount)) return false;
        if(!Objects.equals(this.includedLocalTaxAmount, that.includedLocalTaxAmount)) return false;
        if(!Objects.equals(this.includedNationalTaxAmount, that.includedNationalTaxAmount)) return false;
        return Objects.equals(this.salesSlipNumber, that.salesSlipNumber);
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, combined by multiplying by 31, with null counted as
        // 0, so equal instances hash alike.
        int result = this.merchantTaxId != null ? this.merchantTaxId.hashCode() : 0;
        result = 31 * result + (this.includedTaxAmount != null ? this.includedTaxAmount.hashCode() : 0);
        result = 31 * result + (this.includedLocalTaxAmount != null ? this.includedLocalTaxAmount.hashCode() : 0);
        result = 31 * result + (this.includedNationalTaxAmount != null ? this.includedNationalTaxAmount.hashCode() : 0);
        result = 31 * result + (this.salesSlipNumber != null ? this.salesSlipNumber.hashCode() : 0);
        return result;
    }

    /**
     * True only if all five fields are null, so a zero amount or an empty tax id counts as
     * present.
     */
    public boolean isTaxDetailsEmpty() {
        return Stream.of(
                this.merchantTaxId,
                this.includedTaxAmount,
                this.includedLocalTaxAmount,
                this.includedNationalTaxAmount,
                this.salesSlipNumber)
                .allMatch(Objects::isNull);
    }

    public void mergeWithTaxDetails(TaxDetails taxDetails) {
        // The cast throws ClassCastException for other TaxDetails implementations. Each field is
        // overwritten only by a non-null source value. Example: merging {taxId null,
        // includedTaxAmount 1.50, slip null} into {taxId "T", amount null, slip 7} gives taxId
        // "T", amount 1.50 and slip 7.
        DefaultTaxDetails defaultTaxDetails = (DefaultTaxDetails) taxDetails;
        if(defaultTaxDetails.getMerchantTaxId() != null) {
            this.merchantTaxId = defaultTaxDetails.getMerchantTaxId();
        }

        if(defaultTaxDetails.getIncludedTaxAmount() != null) {
            this.includedTaxAmount = defaultTaxDetails.getIncludedTaxAmount();
        }

        if(defaultTaxDetails.getIncludedLocalTaxAmount() != null) {
            this.includedLocalTaxAmount = defaultTaxDetails.getIncludedLocalTaxAmount();
        }

        if(defaultTaxDetails.getIncludedNationalTaxAmount() != null) {
            this.includedNationalTaxAmount = defaultTaxDetails.getIncludedNationalTaxAmount();
        }

        if(defaultTaxDetails.getSalesSlipNumber() != null) {
            this.salesSlipNumber = defaultTaxDetails.getSalesSlipNumber();
        }
    }
}
