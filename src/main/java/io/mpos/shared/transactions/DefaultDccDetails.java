/*
 * Holds the dynamic currency conversion state of a transaction: overall status, the finer status
 * details, lookup status, supported schemes, converted amount and currency, rate, markup, hint and
 * options. A new object starts as not available, with empty scheme and option sets and UNKNOWN
 * currency. resetWithCandidates and the fromSupportedSchemes factory set the starting state from
 * the schemes that allow conversion. setStatusDetails keeps status derived from the details, and
 * mergeWithDccDetails folds in a later update by copying its non-null values.
 */
package io.mpos.shared.transactions;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.transactions.Currency;
import io.mpos.transactions.DccDetails;
import io.mpos.transactions.DccLookupStatus;
import io.mpos.transactions.DccOptions;
import io.mpos.transactions.DccStatus;
import io.mpos.transactions.DccStatusDetails;

import java.math.BigDecimal;
import java.util.EnumSet;

public class DefaultDccDetails implements DccDetails {

    // ======================================================
    // PRIVATE FIELDS
    // ======================================================

    private DccStatus status = DccStatus.NOT_AVAILABLE;
    /**
     * The field defaults describe the no-conversion case, so a new object reports NOT_AVAILABLE
     * and holds empty EnumSets rather than nulls.
     */
    private EnumSet<PaymentDetailsScheme> supportedSchemes = EnumSet.noneOf(PaymentDetailsScheme.class);
    private DccLookupStatus lookupStatus = DccLookupStatus.UNKNOWN;
    private DccStatusDetails statusDetails = DccStatusDetails.NOT_AVAILABLE;
    private BigDecimal convertedAmount;
    private Currency convertedCurrency = Currency.UNKNOWN;
    private BigDecimal rate;
    private BigDecimal markup;
    private String conversionHint;
    private EnumSet<DccOptions> options = EnumSet.noneOf(DccOptions.class);

    // ======================================================
    // CONSTRUCTORS
    // ======================================================

    public DefaultDccDetails(){}

    /**
     * Stores status and status details exactly as passed, without deriving one from the other as
     * setStatusDetails does. The sets are kept by reference, and the conversion hint stays null.
     */
    public DefaultDccDetails(DccStatus status,
                             EnumSet<PaymentDetailsScheme> supportedSchemes,
                             DccLookupStatus lookupStatus,
                             DccStatusDetails statusDetails,
                             BigDecimal convertedAmount,
                             Currency convertedCurrency,
                             BigDecimal rate,
                             BigDecimal markup,
                             EnumSet<DccOptions> options) {
        this.status = status;
        this.supportedSchemes = supportedSchemes;
        this.lookupStatus = lookupStatus;
        this.statusDetails = statusDetails;
        this.convertedAmount = convertedAmount;
        this.convertedCurrency = convertedCurrency;
        this.rate = rate;
        this.markup = markup;
        this.options = options;
    }

    // ======================================================
    // PUBLIC METHODS
    // ======================================================

    @Override
    public DccStatus getStatus() {
        return status;
    }

    public DccLookupStatus getLookupStatus() { return lookupStatus; }

    @Override
    public DccStatusDetails getStatusDetails() {
        return statusDetails;
    }

    @Override
    public BigDecimal getConvertedAmount() {
        return convertedAmount;
    }

    @Override
    public Currency getConvertedCurrency() {
        return convertedCurrency;
    }

    @Override
    public BigDecimal getRate() {
        return rate;
    }

    @Override
    public BigDecimal getMarkup() {
        return markup;
    }

    /**
     * Returns the stored set itself, as getOptions also does, so changing the returned set changes
     * this object.
     */
    public EnumSet<PaymentDetailsScheme> getSupportedSchemes() {
        return supportedSchemes;
    }

    @Override
    public String getConversionHint() {
        return conversionHint;
    }

    @Override
    public EnumSet<DccOptions> getOptions() {
        return options;
    }

    // ======================================================
    // SETTER
    // ======================================================

    public void setSupportedSchemes(EnumSet<PaymentDetailsScheme> supportedSchemes) {
        this.supportedSchemes = supportedSchemes;
    }

    public void setDccLookupStatus(DccLookupStatus dccLookupStatus) {
        this.lookupStatus = dccLookupStatus;
    }

    /**
     * Status is always recomputed from the new details through DccStatus.fromStatusDetails. No
     * setter for status alone exists, so status changes only through this method, the full
     * constructor or a merge.
     */
    public void setStatusDetails(DccStatusDetails dccStatusDetails) {
        this.statusDetails = dccStatusDetails;
        this.status = DccStatus.fromStatusDetails(this.statusDetails);
    }

    public void setConvertedAmount(BigDecimal amount) {
        this.convertedAmount = amount;
    }

    public void setConvertedCurrency(Currency currency) {
        this.convertedCurrency = currency;
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }

    public void setMarkup(BigDecimal markup) {
        this.markup = markup;
    }

    public void setConversionHint(String conversionHint) {
        this.conversionHint = conversionHint;
    }

    public void setOptions(EnumSet<DccOptions> options) {
        this.options = options;
    }

    @Override
    public String toString() {
        return "DefaultDccDetails{" +
                "status=" + status +
                ", supportedSchemes=" + supportedSchemes +
                ", lookupStatus=" + lookupStatus +
                ", statusDetails=" + statusDetails +
                ", convertedAmount=" + convertedAmount +
                ", convertedCurrency=" + convertedCurrency +
                ", rate=" + rate +
                ", markup=" + markup +
                ", conversionHint=" + conversionHint +
                ", options=" + options.toString() +
                '}';
    }

    /**
     * Casts the argument to DefaultDccDetails, so other DccDetails implementations throw
     * ClassCastException. Each non-null source value overwrites the current one. Status is copied
     * directly after the details rather than derived from them, and the conversion hint is not
     * merged. Sets are taken by reference.
     */
    public void mergeWithDccDetails(DccDetails dccDetails) {
        DefaultDccDetails dd = (DefaultDccDetails)dccDetails;

        if (dd.getStatusDetails() != null) {
            this.statusDetails = dd.getStatusDetails();
        }
        if (dd.getConvertedAmount() != null) {
            this.convertedAmount = dd.getConvertedAmount();
        }
        if (dd.getConvertedCurrency() != null) {
            this.convertedCurrency = dd.getConvertedCurrency();
        }
        if (dd.getStatus() != null) {
            this.status = dd.getStatus();
        }
        if (dd.getLookupStatus() != null) {
            this.lookupStatus = dd.getLookupStatus();
        }
        if (dd.getMarkup() != null) {
            this.markup = dd.getMarkup();
        }
        if (dd.getRate() != null) {
            this.rate = dd.getRate();
        }
        if (dd.getSupportedSchemes() != null) {
            this.supportedSchemes = dd.getSupportedSchemes();
        }
        if (dd.getOptions() != null) {
            this.options = dd.getOptions();
        }
    }

    /**
     * Builds a new object, so any field that resetWithCandidates does not set keeps its default.
     */
    public static DefaultDccDetails fromSupportedSchemes(EnumSet<PaymentDetailsScheme> candidates) {
        DefaultDccDetails details = new DefaultDccDetails();
        details.resetWithCandidates(candidates);
        return details;
    }

    /**
     * With a non-empty set, for example two schemes, status details become NOT_APPLIED and that
     * same set is stored. With null or an empty set, they become NOT_AVAILABLE and a new empty set
     * replaces the stored one. In both cases status follows through setStatusDetails, while
     * amount, currency, rate, markup and options keep their values.
     */
    public void resetWithCandidates(EnumSet<PaymentDetailsScheme> candidates) {
        if (candidates != null && !candidates.isEmpty()) {
            this.setStatusDetails(DccStatusDetails.NOT_APPLIED);
            this.setSupportedSchemes(candidates);
        } else {
            this.setStatusDetails(DccStatusDetails.NOT_AVAILABLE);
            this.setSupportedSchemes(EnumSet.noneOf(PaymentDetailsScheme.class));
        }
    }
}
