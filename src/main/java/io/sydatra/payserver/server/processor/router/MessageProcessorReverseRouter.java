/*
 * Declares the lookup from a message type, optionally with parameters, back to its resource path
 * string.
 */
package io.sydatra.payserver.server.processor.router;

import io.sydatra.payserver.bridge.model.message.MessageType;

import java.util.Map;

public interface MessageProcessorReverseRouter {
    String resourcePathFor(MessageType messageType);
    String resourcePathFor(MessageType messageType, Map<String, String> params);
}
