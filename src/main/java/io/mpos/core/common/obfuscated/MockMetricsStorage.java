/*
 * Keeps backend metrics in an in-memory list in insertion order. submitMetrics and insertMetrics
 * append to it, and fetchMetrics and deleteMetrics address entries by position. Every call reports
 * its result synchronously through the given callback before returning.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.logger.Log;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendMetricsDTO;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MockMetricsStorage implements BackendMetricsApi {

    private final List<BackendMetricsDTO> metrics = new ArrayList<>();

    @Override
    public void submitMetrics(@NotNull BackendMetricsDTO metrics, @NotNull ResultCallback<Void> resultCallback) {
        Log.i("MockMetricsStorage", "insertMetrics");
        this.metrics.add(metrics);
        resultCallback.onSuccess(null);
    }

    public void insertMetrics(List<? extends BackendMetricsDTO> metrics, ResultCallback<Void> resultCallback) {
        Log.i("MockMetricsStorage", "insertMetrics");
        this.metrics.addAll(metrics);
        resultCallback.onSuccess(null);
    }

    @Override
    public void fetchMetrics(int offset, int limit, @NotNull ResultCallback<List<BackendMetricsDTO>> resultCallback) {
        Log.i("MockMetricsStorage", "queryMetrics");
        // An offset equal to the size is rejected as well, so a fetch from an empty store fails
        // instead of returning an empty list.
        if (offset < 0 || offset >= metrics.size()) {
            resultCallback.onFailure(new DefaultMposError(ErrorType.TRANSACTION_REFERENCE_NOT_FOUND));
            return;
        }
        // Clamps the page to the entries that remain: with 5 entries, offset 3 and limit 10 give
        // limit 2, which returns entries 3 and 4.
        limit = Math.min(limit, (metrics.size() - offset));
        // The callback receives a subList view over the stored list, not a copy.
        List<BackendMetricsDTO> result = metrics.subList(offset, offset + limit);
        resultCallback.onSuccess(result);
    }

    @Override
    public void deleteMetrics(int offset, int limit, @NotNull ResultCallback<Void> resultCallback) {
        Log.i("MockMetricsStorage", "deleteMetrics");
        int from = offset;
        // The end is capped at the size: with 4 entries, offset 2 and limit 5 give to = 4, so two
        // removals at index 2 take out entries 2 and 3.
        int to = Math.min(metrics.size(), (from + limit));
        // each removal shifts the following entries down to the same index
        for (int i = from; i < to; i++) {
            metrics.remove(from);
        }
        resultCallback.onSuccess(null);
    }
}
