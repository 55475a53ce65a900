package io.mpos.core.common.obfuscated;

import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.util.SuccessFailureListener;

import org.jetbrains.annotations.NotNull;

/**
 * Methods for storing configuration data.
 */
@Deprecated
public interface ConfigurationRepository {
    /**
     * Saves provided {@link Configuration}.
     *
     * @param configuration Configuration to be saved.
     * @param listener      Listener which will be triggered when operation is either successful or fails.
     */
    void saveConfiguration(@NotNull Configuration configuration, @NotNull SuccessFailureListener<Void> listener);

    /**
     * Loads current {@link Configuration} from storage.
     *
     * @param listener Listener which will be triggered when operation is either successful or fails - with loaded configuration in the former case.
     */
    void fetchConfiguration(@NotNull SuccessFailureListener<Configuration> listener);

    /**
     * Clears current {@link Configuration} from storage.
     *
     * @param listener Listener which will be triggered when operation is either successful or fails.
     */
    void clearConfiguration(@NotNull SuccessFailureListener<Void> listener);
}
