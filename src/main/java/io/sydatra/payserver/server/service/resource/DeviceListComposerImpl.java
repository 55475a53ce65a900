/*
 * Produces the list of devices to report. It takes each device held by the repository, reads its
 * DeviceInformation, and stamps on it the resource path that the reverse router gives for an
 * execute-transaction request to that device. It then collects the results in the order the
 * repository's stream yields them.
 */
package io.sydatra.payserver.server.service.resource;

import io.sydatra.payserver.bridge.model.message.MessageType;
import io.sydatra.payserver.bridge.model.server.DeviceInformation;
import io.sydatra.payserver.server.processor.router.MessageProcessorReverseRouter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class DeviceListComposerImpl implements DeviceListComposer {

    private DeviceRepository deviceRepository;
    private MessageProcessorReverseRouter messageProcessorReverseRouter;

    @Inject
    public DeviceListComposerImpl(DeviceRepository deviceRepository,
                                  MessageProcessorReverseRouter messageProcessorReverseRouter) {
        this.deviceRepository = deviceRepository;
        this.messageProcessorReverseRouter = messageProcessorReverseRouter;
    }

    @Override
    public List<DeviceInformation> compose() {
        // An empty repository gives an empty list, and the router is never consulted.
        return deviceRepository.getAll()
                .stream()
                .map(Device::getInformation)
                .map(deviceInformation -> {
                    // A fresh map per device: the path for a transaction request is built from
                    // this device's identifier.
                    Map<String, String> params = new HashMap<>();
                    params.put("deviceId", deviceInformation.getIdentifier());
                    // The composer changes the object that getInformation returned and makes no
                    // copy of its own, so the resource is set on that same instance.
                    deviceInformation.setResource(messageProcessorReverseRouter.resourcePathFor(MessageType.EXECUTE_TRANSACTION_REQUEST, params));
                    return deviceInformation;
                })
                .collect(Collectors.toList());
    }
}
