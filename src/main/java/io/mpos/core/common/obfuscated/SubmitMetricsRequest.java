/*
 * Posts a list of collected metrics to the metricsBatches endpoint at API version v2.1, wrapped in
 * a single submission DTO.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.sydatra.services.offline.dto.BackendSubmitMetricsRequestDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendMetricsDTO;

import java.util.List;

/**
 * Request for submitting a batch of metrics
 */
public class SubmitMetricsRequest extends AbstractSydatraProvider {

    public SubmitMetricsRequest(DeviceInformation deviceInformation, ProviderOptions providerOptions, ServiceWrapper serviceWrapper) {
        super(deviceInformation, providerOptions, serviceWrapper);
    }

    @Override
    protected String getApiVersion() {
        return "v2.1";
    }
    
    public void submitMetrics(final List<BackendMetricsDTO> params, HttpServiceListener listener) {
        httpServiceListener = listener;

        // The endpoint has no merchant segment and no receipt query, unlike the transaction
        // requests.
        setEndPoint("metricsBatches");
        // The whole list goes in one DTO; an empty list is still posted.
        BackendSubmitMetricsRequestDTO dto = new BackendSubmitMetricsRequestDTO(params);
        postJson(createServiceUrl(), dto, BackendSubmitMetricsRequestDTO.class);
    }
}
