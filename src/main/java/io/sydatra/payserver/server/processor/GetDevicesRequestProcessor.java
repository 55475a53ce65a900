/*
 * Answers a devices request with a response derived from the original message and carrying the
 * device list composed by DeviceListComposer. Session data and resource parameters are not read,
 * so no login or initialized provider is required.
 */
package io.sydatra.payserver.server.processor;

import io.sydatra.payserver.bridge.model.message.MasterMessage;
import io.sydatra.payserver.bridge.model.message.MessageType;
import io.sydatra.payserver.bridge.model.message.response.GetDevicesResponse;
import io.sydatra.payserver.server.exception.MessageProcessingException;
import io.sydatra.payserver.server.processor.util.ResponseMessageCreator;
import io.sydatra.payserver.server.protocol.Responder;
import io.sydatra.payserver.server.service.resource.DeviceListComposer;
import io.sydatra.payserver.server.session.SessionData;

import java.util.Map;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetDevicesRequestProcessor implements MessageProcessor {

    private static final Logger logger = LoggerFactory.getLogger(GetDevicesRequestProcessor.class);

    private DeviceListComposer deviceListComposer;

    /**
     * Static, so the handled message type can be read without an instance.
     */
    public static MessageType getMessageType() {
        return MessageType.GET_DEVICES_REQUEST;
    }

    @Inject
    public GetDevicesRequestProcessor(DeviceListComposer deviceListComposer) {
        this.deviceListComposer = deviceListComposer;
    }

    @Override
    public void processMessage(Responder responder, SessionData sessionData, MasterMessage masterMessage, Map<String, String> resourceParams) throws MessageProcessingException {
        logger.info("Responding to login with status OK");
        MasterMessage responseMessage = ResponseMessageCreator.responseFor(masterMessage);
        GetDevicesResponse response = new GetDevicesResponse();
        // The list is composed anew on each request; the login response fills its device list from
        // a DeviceListComposer in the same way.
        response.setDevices(deviceListComposer.compose());
        responseMessage.setGetDevicesResponse(response);
        responder.sendMessage(responseMessage);
    }

}
