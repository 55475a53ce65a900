package io.mpos.transactions;

/**
 * The shopper of a transaction.
 */
public interface ShopperDetails {

    String getEmail();

    String getIdentifier();
}
