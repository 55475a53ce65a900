/*
 * Builds Netty channel initializers that set up the pipeline of every accepted socket: first a
 * fixed chain of built-in handlers chosen by transport, then the application handlers. Handler
 * constants become fresh instances through HandlerFactory on each channel. Extra handlers come
 * either as classes, resolved through the Guice injector for each new channel, or as one given
 * instance that is put into every channel's pipeline. List order matters, since inbound data
 * passes handlers head to tail and outbound data tail to head.
 */
package io.sydatra.payserver.bridge.netty.pipeline;

import com.google.inject.Injector;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;

import java.util.Arrays;
import java.util.List;

public class ChannelInitializerFactory {

    private HandlerFactory handlerFactory;
    private Injector injector;

    public ChannelInitializerFactory(Injector injector, HandlerFactory handlerFactory) {
        this.handlerFactory = handlerFactory;
        this.injector = injector;
    }

    /**
     * Throws IllegalArgumentException for a transport without a case here.
     */
    public ChannelInitializer<SocketChannel> create(Transport transport, List<Class> additionalHandlersClasses) {
        switch (transport) {
            case FRAMED_TCP:
                return createForFramedTcp(additionalHandlersClasses);
            case WEBSOCKET:
                return createForWebsocket(additionalHandlersClasses);
            default:
                throw new IllegalArgumentException("Do not know how to initialise channel for " + transport);
        }
    }

    public ChannelInitializer<SocketChannel> create(Transport transport, ChannelHandler additionalHandler) {
        switch (transport) {
            case FRAMED_TCP:
                return createForFramedTcp(additionalHandler);
            case WEBSOCKET:
                return createForWebsocket(additionalHandler);
            default:
                throw new IllegalArgumentException("Do not know how to initialise channel for " + transport);
        }
    }

    private ChannelInitializer<SocketChannel> createForFramedTcp(List<Class> additionalHandlersClasses) {
        return createForHandlers(getHandlersForFramedTcp(), additionalHandlersClasses);
    }

    private ChannelInitializer<SocketChannel> createForWebsocket(List<Class> additionalHandlersClasses) {
        return createForHandlers(getHandlersForWebsocket(), additionalHandlersClasses);
    }

    private ChannelInitializer<SocketChannel> createForFramedTcp(ChannelHandler additionalHandler) {
        return createForHandlers(getHandlersForFramedTcp(), additionalHandler);
    }

    private ChannelInitializer<SocketChannel> createForWebsocket(ChannelHandler additionalHandler) {
        return createForHandlers(getHandlersForWebsocket(), additionalHandler);
    }

    /**
     * Inbound, the length decoder strips the 4-byte header, the string decoder makes UTF-8 text
     * and the message decoder parses JSON; outbound runs in reverse, from JSON to bytes to a
     * length-prefixed frame. The logger first in line sees raw bytes both ways.
     */
    private List<Handler> getHandlersForFramedTcp() {
        return Arrays.asList(
                Handler.COMMON_LOGGER,
                Handler.FRAMED_TCP_LENGTH_DECODER,
                Handler.FRAMED_TCP_LENGTH_PREPENDER,
                Handler.FRAMED_TCP_STRING_DECODER,
                Handler.FRAMED_TCP_STRING_ENCODER,
                Handler.FRAMED_TCP_MESSAGE_DECODER,
                Handler.FRAMED_TCP_MESSAGE_ENCODER);
    }

    /**
     * The WebSocket frame codecs are not in this list, so the chain ends with aggregated full HTTP
     * requests handed to the additional handlers.
     */
    private List<Handler> getHandlersForWebsocket() {
        return Arrays.asList(
                Handler.COMMON_LOGGER,
                Handler.WEB_HTTP_DECODER,
                Handler.WEB_HTTP_ENCODER,
                Handler.WEB_HTTP_AGGREGATOR);
    }

    private ChannelInitializer<SocketChannel> createForHandlers(List<Handler> handlers, List<Class> additionalHandlersClasses) {
        return new ChannelInitializer<SocketChannel>() {
            @Override
            public void initChannel(SocketChannel ch) throws Exception {
                // Each enum name becomes the pipeline entry name, and Netty rejects a name already
                // present in the same pipeline.
                handlers.forEach(handler -> ch.pipeline().addLast(handler.name(), handlerFactory.create(handler)));
                // With plain Guice bindings getInstance builds a new handler per channel; a class
                // that is not a ChannelHandler fails at the cast when a connection is set up.
                additionalHandlersClasses.forEach(channelHandler -> ch.pipeline().addLast(channelHandler.getName(), (ChannelHandler) injector.getInstance(channelHandler)));
            }
        };
    }

    private ChannelInitializer<SocketChannel> createForHandlers(List<Handler> handlers, ChannelHandler additionalHandler) {
        return new ChannelInitializer<SocketChannel>() {
            @Override
            public void initChannel(SocketChannel ch) throws Exception {
                handlers.forEach(handler -> ch.pipeline().addLast(handler.name(), handlerFactory.create(handler)));
                // The entry name is whatever toString returns, so it must not collide with the
                // enum names added above.
                ch.pipeline().addLast(additionalHandler.toString(), additionalHandler);
            }
        };
    }

}
