package io.mpos.transactions;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Provides meta information for the transaction.
 *
 * This can be used to query additional information about a transaction to process it later.
 * It is advised to check if the information is non-null before using it.
 */
public interface TransactionDetails {
    /**
     * Getter for the details applicationFee attribute. Defined in the baseCurrency scale.
     * @deprecated The application fee is now configured through the merchant backend with a later version of the SDK.
     * @return The details applicationFee attribute value
     */
    @Deprecated(forRemoval = true)
    public BigDecimal getApplicationFee();

    /**
     * Getter for the details tipAmount attribute. Defined in the baseCurrency scale.
     * Only set when tipping is used in current transaction
     * @return the details tipAmount attribute value
     */
    public BigDecimal getIncludedTipAmount();

    /**
     * Getter for the details cashbackAmount attribute. Defined in the baseCurrency scale.
     * Only set when cashback is used in current transaction
     * @return the details cashbackAmount attribute value
     */
    public BigDecimal getCashbackAmount();

    /**
     * Getter the the metadata attribute.
     * @return the metadata attribute value
     */
    public Map<String, String> getMetadata();

    /**
     * Getter for the tipAdjustStatus attribute.
     * @return the tipAdjustStatus attribute value
     */
    public TipAdjustStatus getTipAdjustStatus();
}
