/*
 * Checks merchant credentials and the action set before wrapping them in a DefaultProviderOptions.
 * The checks run in order: identifier, then secret key, then actions. The first one that fails
 * throws IllegalArgumentException, so no options object is built.
 */
package io.mpos.shared.provider;

import io.mpos.core.common.obfuscated.LocalizationStrings;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderOptions;
import io.mpos.provider.ProviderOptionsFactory;
import io.mpos.transactions.TransactionAction;

import java.util.EnumSet;

public class DefaultProviderOptionsFactory implements ProviderOptionsFactory {

    @Override
    public ProviderOptions createProviderOptions(ProviderMode providerMode, String merchantIdentifier, String merchantSecretKey, EnumSet<TransactionAction> supportedActions) {
        // How null or empty strings fare depends on the LocalizationStrings checks, not on this
        // method. providerMode is passed on unchecked, so a null mode reaches the options object.
        if(LocalizationStrings.isHexIdentifier(merchantIdentifier) == false){
            throw new IllegalArgumentException("Invalid merchantIdentifier");
        }
        if(LocalizationStrings.isAlphanumeric(merchantSecretKey) == false){
            throw new IllegalArgumentException("secretKey can contain only digits and letters");
        }
        if(supportedActions == null){
            throw new IllegalArgumentException("supportedActions must not be null");
        }
        return new DefaultProviderOptions(providerMode, merchantIdentifier, merchantSecretKey, supportedActions);
    }

}
