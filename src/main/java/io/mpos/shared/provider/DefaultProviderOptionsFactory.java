/*
 * Validates the merchant identifier, secret key and action set before building
 * DefaultProviderOptions. The checks run in order, so the first one that fails decides the
 * IllegalArgumentException message, and providerMode is passed through unchecked.
 */
package io.mpos.shared.provider;

import io.mpos.core.common.obfuscated.Strings2;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderOptions;
import io.mpos.provider.ProviderOptionsFactory;
import io.mpos.transactions.TransactionAction;

import java.util.EnumSet;

public class DefaultProviderOptionsFactory implements ProviderOptionsFactory {

    @Override
    public ProviderOptions createProviderOptions(ProviderMode providerMode, String merchantIdentifier, String merchantSecretKey, EnumSet<TransactionAction> supportedActions) {

        if (!Strings2.isHexIdentifier(merchantIdentifier)) {
           throw new IllegalArgumentException("Invalid merchantIdentifier");
        }

        if (!Strings2.isAlphanumeric(merchantSecretKey)) {
            throw new IllegalArgumentException("secretKey can contain only digits and letters");
        }

        // Only the reference is tested here, so an empty EnumSet passes and is handed to
        // DefaultProviderOptions.
        if (supportedActions == null) {
            throw new IllegalArgumentException("supportedActions must not be null");
        }

        return new DefaultProviderOptions(providerMode, merchantIdentifier, merchantSecretKey, supportedActions);
    }
}
