/*
 * Mutable holder for tip, cashback, metadata and tip-adjust status. mergeWithTransactionDetails
 * overlays the non-null values from another instance onto this one.
 */
package io.mpos.transactions;

import java.math.BigDecimal;
import java.util.Map;

public class DefaultTransactionDetails implements TransactionDetails {
    private BigDecimal includedTipAmount;
    private BigDecimal cashbackAmount;
    private Map<String, String> metadata;
    private TipAdjustStatus tipAdjustStatus;

    public BigDecimal getIncludedTipAmount() {
        return includedTipAmount;
    }

    public void setIncludedTipAmount(BigDecimal tipIncludedAmount){
        this.includedTipAmount = tipIncludedAmount;
    }

    public BigDecimal getCashbackAmount() {
        return cashbackAmount;
    }

    public void setCashbackAmount(BigDecimal cashbackAmount) {
        this.cashbackAmount = cashbackAmount;
    }

    @Override
    public Map<String, String> getMetadata() {
        return metadata;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }

    @Override
    public TipAdjustStatus getTipAdjustStatus() {
        return tipAdjustStatus;
    }

    public void setTipAdjustStatus(TipAdjustStatus tipAdjustStatus) {
        this.tipAdjustStatus = tipAdjustStatus;
    }

    public void mergeWithTransactionDetails(TransactionDetails transactionDetails) {
        // The argument must be a DefaultTransactionDetails; any other TransactionDetails causes a
        // ClassCastException.
        DefaultTransactionDetails details = (DefaultTransactionDetails)transactionDetails;
        if(details.getIncludedTipAmount() != null){
            this.includedTipAmount = details.getIncludedTipAmount();
        }
        if(details.getCashbackAmount() != null) {
            this.cashbackAmount = details.getCashbackAmount();
        }
        if(details.getMetadata() != null){
            // The other instance's map reference is adopted as a whole, not merged key by key.
            this.metadata = details.getMetadata();
        }
        // The status is replaced only while the current one is UNKNOWN. If the current status is
        // null, it is not replaced, because null is not equal to UNKNOWN.
        if(details.getTipAdjustStatus() != null && tipAdjustStatus == TipAdjustStatus.UNKNOWN){
            this.tipAdjustStatus = details.getTipAdjustStatus();
        }
    }

    @Override
    public String toString() {
        return "DefaultTransactionDetails{" +
                "includedTipAmount=" + includedTipAmount +
                ", cashbackAmount=" + cashbackAmount +
                ", metadata=" + metadata +
                ", tipAdjustStatus=" + tipAdjustStatus +
                '}';
    }
}
