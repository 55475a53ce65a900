package io.sydatra.payserver.bridge.netty.pipeline;

/**
 * Selects which built-in handler chain ChannelInitializerFactory puts ahead of the application
 * handler.
 */
public enum Transport {

    WEBSOCKET,
    FRAMED_TCP

}
