/*
 * Wraps the parameters for starting a barcode scan.
 */
package io.sydatra.payserver.bridge.model.message.request;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import io.sydatra.payserver.bridge.model.message.request.startscan.StartScanRequestParameters;

/**
 * With field visibility NONE, Jackson binds startScanParameters only through its public getter and
 * setter, not through the private field itself.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
public class ScanBarcodeRequest {
    private StartScanRequestParameters startScanParameters;

    public StartScanRequestParameters getStartScanParameters() {
        return startScanParameters;
    }

    public void setStartScanParameters(StartScanRequestParameters startScanParameters) {
        this.startScanParameters = startScanParameters;
    }

    /**
     * Delegates to the nested parameters' own toString, printing null when absent.
     */
    @Override
    public String toString() {
        return "ScanBarcodeRequest{" +
                "startScanParameters=" + startScanParameters +
                '}';
    }
}
