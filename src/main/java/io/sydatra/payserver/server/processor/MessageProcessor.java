/*
 * Contract for message handlers: given a responder to reply through, session data, the incoming
 * message and resource parameters, handle the message, signalling failure with
 * MessageProcessingException.
 */
package io.sydatra.payserver.server.processor;

import io.sydatra.payserver.bridge.model.message.MasterMessage;
import io.sydatra.payserver.server.exception.MessageProcessingException;
import io.sydatra.payserver.server.protocol.Responder;
import io.sydatra.payserver.server.session.SessionData;

import java.util.Map;

public interface MessageProcessor {

    void processMessage(Responder responder, SessionData sessionData, MasterMessage message, Map<String, String> resourceParams) throws MessageProcessingException;

}
