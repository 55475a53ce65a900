/*
 * Builds a Device from a single device configuration entry.
 */
package io.sydatra.payserver.server.service.resource;

import io.sydatra.payserver.server.service.setup.config.model.DeviceConfig;

public interface DeviceFactory {

    Device create(DeviceConfig deviceConfig);
}
