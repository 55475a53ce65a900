/*
 * A single factory method builds ProviderOptions; here the merchant identifier comes before the
 * secret key.
 */
package io.mpos.provider;

import io.mpos.transactions.TransactionAction;

import java.util.EnumSet;

/**
 * Builds {@link ProviderOptions} from the merchant credentials.
 */
public interface ProviderOptionsFactory {

    ProviderOptions createProviderOptions(ProviderMode providerMode, String merchantIdentifier, String merchantSecretKey,
                                          EnumSet<TransactionAction> supportedActions);
}
