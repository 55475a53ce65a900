/*
 * Looks a device up by identifier or returns all devices.
 */
package io.sydatra.payserver.server.service.resource;

import java.util.Collection;
import java.util.Optional;

public interface DeviceRepository {
    Collection<Device> getAll();

    Optional<Device> getDevice(String deviceIdentifier);
}
