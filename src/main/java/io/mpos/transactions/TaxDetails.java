package io.mpos.transactions;

import java.math.BigDecimal;

/**
 * The tax data sent with a transaction.
 */
public interface TaxDetails {

    String getMerchantTaxId();

    BigDecimal getIncludedTaxAmount();

    BigDecimal getIncludedLocalTaxAmount();

    BigDecimal getIncludedNationalTaxAmount();

    Integer getSalesSlipNumber();
}
