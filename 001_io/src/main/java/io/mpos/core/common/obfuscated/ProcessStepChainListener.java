package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;

/**
 * onPreparationSucceeded fires after every step succeeds. onPreparationFailed fires on the first failure.
 */
public interface ProcessStepChainListener {

    void onPreparationSucceeded();

    void onPreparationFailed(MposError error);

}
