package io.mpos.provider;

import io.mpos.transactions.TransactionAction;

import java.util.EnumSet;

/**
 * What a provider is configured with: its mode, the merchant credentials and the transaction
 * actions the integration supports.
 */
public interface ProviderOptions {

    ProviderMode getProviderMode();

    EnumSet<TransactionAction> getSupportedActions();

    String getMerchantSecretKey();

    String getMerchantIdentifier();
}
