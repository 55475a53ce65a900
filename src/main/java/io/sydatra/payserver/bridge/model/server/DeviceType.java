/*
 * The device kinds that can be chosen, with MOCK, and one constant deprecated.
 */
package io.sydatra.payserver.bridge.model.server;

public enum DeviceType {
    MOCK,
    MIURA,
    VERIFONE,
    @Deprecated
    INGENICO,
}
