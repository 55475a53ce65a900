/*
 * Indexes the injected device list by each device's identifier once, at construction, and serves
 * every lookup from that map.
 */
package io.sydatra.payserver.server.service.resource;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;

public class DeviceRepositoryImpl implements DeviceRepository {

    private Map<String, Device> deviceMap = new HashMap<>();

    @Inject
    public DeviceRepositoryImpl(List<Device> deviceList) {
        // A later device with a duplicate identifier replaces the earlier one in the map.
        deviceList.forEach(device -> deviceMap.put(device.getInformation().getIdentifier(), device));
    }

    @Override
    public Collection<Device> getAll() {
        // Returns the map's live values view, not a copy.
        return deviceMap.values();
    }

    @Override
    public Optional<Device> getDevice(String deviceIdentifier) {
        return Optional.ofNullable(deviceMap.get(deviceIdentifier));
    }
}
