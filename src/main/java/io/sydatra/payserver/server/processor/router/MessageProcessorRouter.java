/*
 * Declares how a message type and resource path are resolved to a routed message processor, with a
 * matched flag and parameters.
 */
package io.sydatra.payserver.server.processor.router;

import io.sydatra.payserver.bridge.model.message.MessageType;
import io.sydatra.payserver.server.processor.MessageProcessor;
import io.sydatra.payserver.server.router.Routed;

public interface MessageProcessorRouter {
    Routed<MessageProcessor> route(MessageType messageType, String resourcePath);
}
