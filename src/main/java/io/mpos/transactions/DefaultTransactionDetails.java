package io.mpos.transactions;

import java.math.BigDecimal;
import java.util.Map;

/**
 * The default implementation of the TransactionDetails interface.
 */
public class DefaultTransactionDetails implements TransactionDetails {
    /**
     * All fields start null, including tipAdjustStatus. Merge only fills tipAdjustStatus when it
     * is exactly UNKNOWN, so a null status stays null after any merge.
     */
    private BigDecimal applicationFee;
    private BigDecimal includedTipAmount;
    private BigDecimal cashbackAmount;
    private Map<String, String> metadata;
    private TipAdjustStatus tipAdjustStatus;

    /**
     * Getter for the details applicationFee attribute.
     *
     * @return The details applicationFee attribute value
     */
    @Override
    public BigDecimal getApplicationFee() {
        return applicationFee;
    }

    /**
     * Setter for the details applicationFee attribute.
     *
     * @param applicationFee the new details applicationFee attribute value
     */
    public void setApplicationFee(BigDecimal applicationFee) {
        this.applicationFee = applicationFee;
    }

    /**
     * Getter for the details tipAmount attribute.
     * @return the details tipAmount attribute value
     */
    @Override
    public BigDecimal getIncludedTipAmount() {
        return includedTipAmount;
    }

    /**
     * Setter for the details tipAmount attribute.
     * @param includedTipAmount the new details tipAmount attribute value
     */
    public void setIncludedTipAmount(BigDecimal includedTipAmount) {
        this.includedTipAmount = includedTipAmount;
    }

    /**
     * Getter for the details cashbackAmount attribute.
     * @return the details cashbackAmount attribute value
     */
    @Override
    public BigDecimal getCashbackAmount() {
        return cashbackAmount;
    }

    /**
     * Setter for the details cashbackAmount attribute.
     * @param cashbackAmount the new details cashbackAmount attribute value
     */
    public void setCashbackAmount(BigDecimal cashbackAmount) {
        this.cashbackAmount = cashbackAmount;
    }

    /**
     * Getter the the metadata attribute.
     * @return the metadata attribute value
     */
    @Override
    public Map<String, String> getMetadata() {
        return metadata;
    }

    /**
     * Setter for the metadata attribute.
     * @param metadata the new metadata attribute value
     */
    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }

    /**
     * Getter for the tipAdjustStatus attribute.
     * @return the tipAdjustStatus attribute value
     */
    @Override
    public TipAdjustStatus getTipAdjustStatus() {
        return tipAdjustStatus;
    }

    /**
     * Setter for the tipAdjustStatus attribute.
     * @param tipAdjustStatus the new tipAdjustStatus attribute value
     */
    public void setTipAdjustStatus(TipAdjustStatus tipAdjustStatus) {
        this.tipAdjustStatus = tipAdjustStatus;
    }

    /**
     * Merges the transaction details from the parameters into the current transaction details.
     * Only non-null values are merged. TipAdjustStatus is only replaced if the source value is
     * non-null and the current value is UNKNOWN.
     *
     * @param details the transaction details to merge into the current object.
     */
    public void mergeWithTransactionDetails(TransactionDetails details) {
        // Any other TransactionDetails implementation causes a ClassCastException here, and a null
        // argument fails at the first getter.
        DefaultTransactionDetails defaultTransactionDetails = (DefaultTransactionDetails) details;
        // Null in the source means no value, so a merge can add or overwrite a field but never
        // clear it back to null.
        if (defaultTransactionDetails.getApplicationFee() != null) {
            this.applicationFee = defaultTransactionDetails.getApplicationFee();
        }

        if (defaultTransactionDetails.getIncludedTipAmount() != null) {
            this.includedTipAmount = defaultTransactionDetails.getIncludedTipAmount();
        }

        if (defaultTransactionDetails.getCashbackAmount() != null) {
            this.cashbackAmount = defaultTransactionDetails.getCashbackAmount();
        }

        if (defaultTransactionDetails.getMetadata() != null) {
            // The source's map reference is shared, not copied. Later changes to that map show up
            // here, and getMetadata returns the same reference.
            this.metadata = defaultTransactionDetails.getMetadata();
        }

        // Once the status is anything but UNKNOWN, later merges never change it. For example,
        // UNKNOWN merged with source status A gives A, and a following merge with source status B
        // leaves A.
        if ((defaultTransactionDetails.getTipAdjustStatus() != null) && (this.tipAdjustStatus == TipAdjustStatus.UNKNOWN)) {
            this.tipAdjustStatus = defaultTransactionDetails.getTipAdjustStatus();
        }
    }

    /**
     * Getter for a string presentation of the object
     * @return string presentation of the object attribute values
     */
    @Override
    public String toString() {
        // Includes the full metadata map, so the output grows with its entries.
        return "DefaultTransactionDetails{" +
                "applicationFee=" + applicationFee +
                ", includedTipAmount=" + includedTipAmount +
                ", cashbackAmount=" + cashbackAmount +
                ", metadata=" + metadata +
                ", tipAdjustStatus=" + tipAdjustStatus +
                '}';
    }
}
