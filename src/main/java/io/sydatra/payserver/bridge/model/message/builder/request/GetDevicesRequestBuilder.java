/*
 * Carries only the tag for a device-listing request and passes itself to MasterMessage when build
 * is called.
 */
package io.sydatra.payserver.bridge.model.message.builder.request;

import io.sydatra.payserver.bridge.model.message.MasterMessage;

public class GetDevicesRequestBuilder {
    private String tag;

    public GetDevicesRequestBuilder(String tag) {
        this.tag = tag;
    }

    public MasterMessage build() {
        return new MasterMessage(this);
    }

    public String getTag() {
        return tag;
    }
}
