package io.mpos.shared.provider.listener;

import io.mpos.errors.MposError;

/**
 * Told once a batch submission of stored metrics ends. The error is null on success.
 */
public interface SubmitMetricsBatchListener {

    void onSubmitMetricsBatchCompleted(MposError error);
}
