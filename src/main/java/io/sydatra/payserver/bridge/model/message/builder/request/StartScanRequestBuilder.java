/*
 * Holds the tag, device and scan parameters of a start-scan request and turns them into a
 * MasterMessage when build() is called. build() hands the builder itself to the MasterMessage
 * constructor. Only the constructor sets the fields, and nothing here changes them afterwards.
 * getDevice is the override required by DeviceRequestBuilderInteraction.
 */
package io.sydatra.payserver.bridge.model.message.builder.request;

import io.sydatra.payserver.bridge.model.message.MasterMessage;
import io.sydatra.payserver.bridge.model.message.request.startscan.StartScanRequestParameters;

/**
 *  Represents an interface to make the api more readable
 */
public class StartScanRequestBuilder implements DeviceRequestBuilderInteraction {
    private String tag;
    private String device;
    private StartScanRequestParameters startScanRequestParameters;

    public StartScanRequestBuilder(String tag,
                                   String device,
                                   StartScanRequestParameters startScanRequestParameters) {
        this.tag = tag;
        this.device = device;
        this.startScanRequestParameters = startScanRequestParameters;
    }

    /**
     * Each call creates a new MasterMessage from the same fields.
     */
    public MasterMessage build() {
        return new MasterMessage(this);
    }

    @Override
    public String getDevice() {
        return device;
    }

    public String getTag() {
        return tag;
    }

    public StartScanRequestParameters getStartScanRequestParameters() {
        return startScanRequestParameters;
    }
}
