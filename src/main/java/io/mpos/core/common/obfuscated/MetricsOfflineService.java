/*
 * Converts the profiler's data into a BackendMetricsDTO and hands it to metrics storage.
 * storeMetrics reports success to the caller with null and passes storage errors through
 * unchanged.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.sydatra.services.response.DTOConversionHelper;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendMetricsDTO;

public class MetricsOfflineService {

    private final BackendMetricsApi storage;
    private final ResultCallback<Void> callback;
    private final Profiler profiler;

    public MetricsOfflineService(Profiler profiler, BackendMetricsApi storage, ResultCallback<Void> callback) {
        this.storage = storage;
        this.callback = callback;
        this.profiler = profiler;
    }

    public void storeMetrics() {

        // A new helper is built on each call rather than held as a field.
        DTOConversionHelper dtoConversionHelper = new DTOConversionHelper();
        BackendMetricsDTO metrics = dtoConversionHelper.createBackendMetricsDTO(profiler);

        storage.submitMetrics(metrics, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                Log.i("MetricsOfflineService", "metrics stored");
                // The callback is typed Void, so success carries null.
                callback.onSuccess(null);
            }

            @Override
            public void onFailure(MposError error) {
                String message = "storing metrics failed" + error;
                callback.onFailure(error);
            }
        });

    }

}
