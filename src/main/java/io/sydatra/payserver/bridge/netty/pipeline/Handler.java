package io.sydatra.payserver.bridge.netty.pipeline;

/**
 * Names each built-in pipeline handler; HandlerFactory maps constants to instances and the names
 * double as pipeline entry names. The inbound and outbound handler constants have no factory case
 * and make create throw.
 */
public enum Handler {

    COMMON_LOGGER,

    FRAMED_TCP_LENGTH_DECODER,
    FRAMED_TCP_LENGTH_PREPENDER,
    FRAMED_TCP_STRING_DECODER,
    FRAMED_TCP_STRING_ENCODER,
    FRAMED_TCP_MESSAGE_DECODER,
    FRAMED_TCP_MESSAGE_ENCODER,

    FRAMED_TCP_SERVER_INBOUND_HANDLER,

    FRAMED_TCP_CLIENT_INBOUND_HANDLER,
    FRAMED_TCP_CLIENT_OUTBOUND_HANDLER,

    WEB_HTTP_DECODER,
    WEB_HTTP_ENCODER,
    WEB_HTTP_AGGREGATOR,
    WEB_SOCKET_DECODER,
    WEB_SOCKET_ENCODER,

    WEB_INBOUND_HANDLER

}
