/*
 * Builds a list of device information records on each call.
 */
package io.sydatra.payserver.server.service.resource;

import io.sydatra.payserver.bridge.model.server.DeviceInformation;

import java.util.List;

public interface DeviceListComposer {

    List<DeviceInformation> compose();
}
