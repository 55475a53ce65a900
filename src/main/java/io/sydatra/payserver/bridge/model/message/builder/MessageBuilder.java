/*
 * Entry point for fluent request building: request() returns a builder with no device, while
 * request(device) fixes the device for device-scoped requests; each call yields a fresh builder.
 */
package io.sydatra.payserver.bridge.model.message.builder;

import io.sydatra.payserver.bridge.model.message.builder.request.DeviceRequestBuilder;
import io.sydatra.payserver.bridge.model.message.builder.request.RootRequestBuilder;

public class MessageBuilder {

    public RootRequestBuilder request() {
        return new RootRequestBuilder();
    }

    public DeviceRequestBuilder request(String device) {
        return new DeviceRequestBuilder(device);
    }


}
