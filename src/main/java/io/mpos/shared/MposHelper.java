package io.mpos.shared;

import io.mpos.provider.Provider;
import io.mpos.provider.ProviderOptionsFactory;
import io.mpos.shared.provider.DefaultProviderOptionsFactory;

public class MposHelper {

    /**
     * Process-wide static reference that stays set until clearSharedProvider is called, even after
     * that provider is destroyed.
     */
    private static Provider sharedProvider = null;

    public static ProviderOptionsFactory getProviderOptionsFactory() {
        // Returns a new factory on every call; nothing is cached.
        return new DefaultProviderOptionsFactory();
    }

    /**
     * a provider that can be shared across the app lifecycle.
     * <pre>This can be useful if you have to call methods on mpos accessories or {@link io.mpos.Mpos} after the
     * {@link io.mpos.provider.Provider} has been destroyed and you don't want to check for null before
     * each of these calls.
     * @return a {@link io.mpos.provider.Provider} reference or null.
     */
    public static Provider getSharedProvider() {
        return sharedProvider;
    }

    /**
     * a provider that can be shared across the app lifecycle.
     * <pre>This can be useful if you have to call methods on mpos accessories or {@link io.mpos.Mpos} after the
     * {@link io.mpos.provider.Provider} has been destroyed and you don't want to check for null before
     * each of these calls.
     * @param sharedProvider - a {@link io.mpos.provider.Provider} instance.
     * @throws IllegalArgumentException if sharedProvider is null.
     */
    public static void setSharedProvider(Provider sharedProvider) throws IllegalArgumentException {
        // Null is rejected here, so clearing goes only through clearSharedProvider.
        if (sharedProvider == null) {
            throw new IllegalArgumentException("The sharedProvider reference must not be null");
        }
        MposHelper.sharedProvider = sharedProvider;
    }

    public static void clearSharedProvider() {
        // Afterwards getSharedProvider returns null.
        MposHelper.sharedProvider = null;
    }
}
