/*
 * Concrete options type that adds nothing to AbstractProviderOptions and forwards all four
 * arguments unchanged. DefaultProviderOptionsFactory is the caller here that checks them first.
 */
package io.mpos.shared.provider;

import io.mpos.provider.ProviderMode;
import io.mpos.transactions.TransactionAction;

import java.util.EnumSet;

public class DefaultProviderOptions extends AbstractProviderOptions {

    public DefaultProviderOptions(ProviderMode providerMode, String merchantIdentifier, String merchantSecretKey, EnumSet<TransactionAction> supportedActions) {
        super(providerMode, merchantIdentifier, merchantSecretKey, supportedActions);
    }
}
