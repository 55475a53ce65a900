/*
 * Callback-based storage of backend metrics records: submit one record, fetch a page of records as
 * a list, or delete a page, each reporting through a ResultCallback.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.processors.sydatra.services.response.dto.BackendMetricsDTO;

import java.util.List;

import org.jetbrains.annotations.NotNull;

@Deprecated
public interface BackendMetricsApi {

    void submitMetrics(@NotNull BackendMetricsDTO metricsDTO, @NotNull ResultCallback<Void> callback);

    void fetchMetrics(final int page, final int pageSize, @NotNull ResultCallback<List<BackendMetricsDTO>> callback);

    void deleteMetrics(final int page, final int pageSize, @NotNull ResultCallback<Void> callback);
}
