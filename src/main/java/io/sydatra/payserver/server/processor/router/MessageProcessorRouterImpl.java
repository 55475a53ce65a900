/*
 * Resolves an incoming message type and resource path in two steps. The router first matches them
 * to a target message type and extracts parameters. The injected map then turns that target into
 * the processor that handles it. The result carries the router's matched flag and parameters
 * together with the chosen processor.
 */
package io.sydatra.payserver.server.processor.router;

import io.sydatra.payserver.bridge.model.message.MessageType;
import io.sydatra.payserver.server.processor.MessageProcessor;
import io.sydatra.payserver.server.router.Routed;
import io.sydatra.payserver.server.router.Router;

import java.util.Map;

import javax.inject.Inject;

public class MessageProcessorRouterImpl implements MessageProcessorRouter {

    private Router<MessageType, MessageType> router;
    private Map<MessageType, MessageProcessor> messageProcessorMap;

    @Inject
    public MessageProcessorRouterImpl(Router<MessageType, MessageType> router, Map<MessageType, MessageProcessor> messageProcessorMap) {
        this.router = router;
        this.messageProcessorMap = messageProcessorMap;
    }

    @Override
    public Routed<MessageProcessor> route(MessageType messageType, String resourcePath) {
        Routed<MessageType> routedMessageType = router.matchRoute(messageType, resourcePath);
        // A target with no entry in the map gives a null processor, while the matched flag and
        // parameters from the router still pass through unchanged on the next line.
        MessageProcessor targetMessageProcessor = this.messageProcessorMap.get(routedMessageType.getTarget());

        return new Routed<>(routedMessageType.isMatched(), targetMessageProcessor, routedMessageType.getParams());
    }
}
