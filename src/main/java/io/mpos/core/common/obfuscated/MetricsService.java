/*
 * Sends collected profiling data to the metrics endpoint. The profiler is converted to a
 * BackendMetricsDTO and posted as JSON, and the response is parsed into the same DTO type and
 * delivered to the listener given to submitMetrics. Requests use API version v2.1 by overriding
 * the inherited getApiVersion.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.sydatra.services.response.DTOConversionHelper;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendMetricsDTO;

public class MetricsService extends AbstractSydatraProvider {

    private DTOConversionHelper conversionHelper;
    private final Profiler profiler;

    public MetricsService(DeviceInformation deviceInformation, ProviderOptions providerOptions, ServiceWrapper serviceWrapper, DTOConversionHelper conversionHelper, Profiler profiler) {
        super(deviceInformation, providerOptions, serviceWrapper);
        this.conversionHelper = conversionHelper;
        this.profiler = profiler;
    }

    /**
     * The listener is set on the shared field before posting, so a second call replaces the first
     * call's listener.
     */
    public void submitMetrics(HttpServiceListener httpServiceListener) {
        this.httpServiceListener = httpServiceListener;
        setEndPoint("metrics");

        BackendMetricsDTO backendMetricsDTO = conversionHelper.createBackendMetricsDTO(profiler);
        postJson(createServiceUrl(), backendMetricsDTO, BackendMetricsDTO.class);
    }

    @Override
    protected String getApiVersion() {
        return "v2.1";
    }
}
