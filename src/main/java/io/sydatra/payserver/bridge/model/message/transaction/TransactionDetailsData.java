/*
 * Holds the extra values of a transaction, namely an application fee, the tip already included, a
 * free-form string map and a tip-adjust status; TransactionData refers to one through its details
 * field.
 */
package io.sydatra.payserver.bridge.model.message.transaction;

import io.mpos.transactions.TipAdjustStatus;

import java.math.BigDecimal;
import java.util.Map;

public class TransactionDetailsData {

    private BigDecimal applicationFee;
    private BigDecimal includedTipAmount;
    /**
     * Keys and values are both plain strings, and the setter neither copies nor checks the map, so
     * a null or caller-owned map is stored exactly as given.
     */
    private Map<String, String> metadata;
    private TipAdjustStatus tipAdjustStatus;

    public BigDecimal getApplicationFee() {
        return applicationFee;
    }

    public void setApplicationFee(BigDecimal applicationFee) {
        this.applicationFee = applicationFee;
    }

    public BigDecimal getIncludedTipAmount() {
        return includedTipAmount;
    }

    public void setIncludedTipAmount(BigDecimal includedTipAmount) {
        this.includedTipAmount = includedTipAmount;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }

    public TipAdjustStatus getTipAdjustStatus() {
        return tipAdjustStatus;
    }

    public void setTipAdjustStatus(TipAdjustStatus tipAdjustStatus) {
        this.tipAdjustStatus = tipAdjustStatus;
    }

    @Override
    public String toString() {
        // The metadata map prints through its own toString, so its entries appear inline.
        return "TransactionDetailsData{" +
                "applicationFee=" + applicationFee +
                ", includedTipAmount=" + includedTipAmount +
                ", metadata=" + metadata +
                ", tipAdjustStatus=" + tipAdjustStatus +
                '}';
    }
}
