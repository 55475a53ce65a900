/*
 * Callback-based save, load and wipe of a Configuration, each reporting through a ResultCallback.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.provider.configuration.Configuration;

import org.jetbrains.annotations.NotNull;

@Deprecated
public interface ConfigurationApi {

    void saveConfiguration(@NotNull Configuration configuration, @NotNull ResultCallback<Void> callback);

    void loadConfiguration(@NotNull ResultCallback<Configuration> callback);

    void deleteAll(@NotNull ResultCallback<Void> callback);
}
