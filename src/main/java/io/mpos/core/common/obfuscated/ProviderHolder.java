/*
 * Base class that stores the provider given to its constructor in a protected field for
 * subclasses.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.provider.Provider;

public abstract class ProviderHolder {
    protected Provider provider;

    public ProviderHolder(Provider provider) {
        this.provider = provider;
    }
}
