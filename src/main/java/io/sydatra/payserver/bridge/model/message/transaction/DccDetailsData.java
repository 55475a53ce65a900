/*
 * Mutable message model for currency conversion details: a status and its details, the converted
 * amount and currency, the rate and the markup. Each field has a getter and a setter with no
 * checks. toString joins every field, so unset fields print as "null". BigDecimal values print
 * through BigDecimal.toString, which uses exponent notation for some scales; for example, an
 * unscaled value of 1 with scale -3 prints as 1E+3.
 */
package io.sydatra.payserver.bridge.model.message.transaction;

import io.mpos.transactions.Currency;
import io.mpos.transactions.DccStatus;
import io.mpos.transactions.DccStatusDetails;
import java.math.BigDecimal;

/**
 * Dynamic currency conversion details as carried in a message; every field may be null.
 */
public class DccDetailsData {

    private DccStatus status;
    private DccStatusDetails statusDetails;
    /**
     * Nothing here ties the converted amount to the rate, the markup or the converted currency;
     * each is stored as given and never recomputed.
     */
    private BigDecimal convertedAmount;
    private Currency convertedCurrency;
    private BigDecimal rate;
    private BigDecimal markup;

    public DccStatus getStatus() {
        return status;
    }

    public void setStatus(DccStatus status) {
        this.status = status;
    }

    public DccStatusDetails getStatusDetails() {
        return statusDetails;
    }

    public void setStatusDetails(DccStatusDetails statusDetails) {
        this.statusDetails = statusDetails;
    }

    public BigDecimal getConvertedAmount() {
        return convertedAmount;
    }

    public void setConvertedAmount(BigDecimal convertedAmount) {
        this.convertedAmount = convertedAmount;
    }

    public Currency getConvertedCurrency() {
        return convertedCurrency;
    }

    public void setConvertedCurrency(Currency convertedCurrency) {
        this.convertedCurrency = convertedCurrency;
    }

    public BigDecimal getRate() {
        return rate;
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }

    public BigDecimal getMarkup() {
        return markup;
    }

    public void setMarkup(BigDecimal markup) {
        this.markup = markup;
    }

    @Override
    public String toString() {
        return "DccDetailsData{" +
                "status=" + status +
                ", statusDetails=" + statusDetails +
                ", convertedAmount=" + convertedAmount +
                ", convertedCurrency=" + convertedCurrency +
                ", rate=" + rate +
                ", markup=" + markup +
                '}';
    }
}
