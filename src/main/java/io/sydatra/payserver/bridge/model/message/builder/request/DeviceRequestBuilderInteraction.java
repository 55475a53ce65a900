/*
 * Exposes the device a builder targets, which ResourcePathUtil reads to form paths.
 */
package io.sydatra.payserver.bridge.model.message.builder.request;

public interface DeviceRequestBuilderInteraction {
    String getDevice();
}
