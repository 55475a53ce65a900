package io.mpos.transactions;

/**
 * The merchant data sent with a transaction.
 */
public interface MerchantDetails {

    String getSalesOrganizationId();

    String getSubMerchantId();

    String getDescriptorName();
}
