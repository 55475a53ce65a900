/*
 * The ways a device link can be made, including a MOCK option.
 */
package io.sydatra.payserver.bridge.model.server;

public enum DeviceComlink {
    MOCK,
    WIFI,
    BLUETOOTH,
    USB,
}
