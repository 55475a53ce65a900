/*
 * Uploads a list of metrics entries in one POST to the metricsBatches endpoint, using API version
 * v2.1. submitMetrics stores the listener, sets the endpoint, wraps the list in a request DTO and
 * posts it.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.sydatra.services.offline.dto.BackendSubmitMetricsRequestDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendMetricsDTO;

import java.util.List;

public class SubmitMetricsService extends AbstractSydatraProvider {

    public SubmitMetricsService(DeviceInformation deviceInformation, ProviderOptions providerOptions, BackendServiceContext serviceConfig) {
        super(deviceInformation, providerOptions, serviceConfig);
    }

    public void submitMetrics(List<BackendMetricsDTO> backendMetricsDTOS, HttpServiceListener httpServiceListener) {
        this.httpServiceListener = httpServiceListener;
        setEndPoint("metricsBatches");
        // The whole list goes in one request; there is no check for emptiness, so an empty list
        // still leads to a POST.
        BackendSubmitMetricsRequestDTO backendSubmitMetricsRequestDTO = new BackendSubmitMetricsRequestDTO(backendMetricsDTOS);
        postJson(createServiceUrl(), backendSubmitMetricsRequestDTO, BackendSubmitMetricsRequestDTO.class);
    }

    @Override
    protected String getApiVersion() {
        return "v2.1";
    }
}
