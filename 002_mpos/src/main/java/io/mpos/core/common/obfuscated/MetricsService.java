/*
 * Deprecated asynchronous contract for submitting, fetching and deleting backend metrics records;
 * each operation reports its result or error through a SuccessFailureListener.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.processors.sydatra.services.response.dto.BackendMetricsDTO;
import io.mpos.shared.util.SuccessFailureListener;

import java.util.List;

import org.jetbrains.annotations.NotNull;

@Deprecated
public interface MetricsService {

    void submitMetrics(@NotNull BackendMetricsDTO metrics, @NotNull SuccessFailureListener<Void> listener);

    void fetchMetrics(int offset, int page, @NotNull SuccessFailureListener<List<BackendMetricsDTO>> listener);

    void deleteMetrics(int offset, int page, @NotNull SuccessFailureListener<Void> listener);
}
