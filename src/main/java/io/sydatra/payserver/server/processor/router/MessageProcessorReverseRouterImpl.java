/*
 * Answers reverse lookups by handing each message type, and any parameters, straight to an
 * injected router and returning whatever path it gives back.
 */
package io.sydatra.payserver.server.processor.router;

import io.sydatra.payserver.bridge.model.message.MessageType;
import io.sydatra.payserver.server.router.Router;

import java.util.Map;

import javax.inject.Inject;

public class MessageProcessorReverseRouterImpl implements MessageProcessorReverseRouter {

    /**
     * Typed by message type for both route method and route target, so the type itself is the key
     * for the reverse lookup.
     */
    private Router<MessageType, MessageType> router;

    @Inject
    public MessageProcessorReverseRouterImpl(Router<MessageType, MessageType> router) {
        this.router = router;
    }

    @Override
    public String resourcePathFor(MessageType messageType) {
        return router.firstPathForMethod(messageType);
    }

    @Override
    public String resourcePathFor(MessageType messageType, Map<String, String> params) {
        return router.firstPathForMethod(messageType, params);
    }
}
