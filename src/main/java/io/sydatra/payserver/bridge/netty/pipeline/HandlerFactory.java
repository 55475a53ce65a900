/*
 * Creates a new Netty handler for each Handler constant: logging, length framing, UTF-8 string
 * conversion and JSON message codecs for framed TCP, and HTTP and WebSocket codecs for the web
 * transport. Only the two JSON codecs use the shared mapper.
 */
package io.sydatra.payserver.bridge.netty.pipeline;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.netty.channel.ChannelHandler;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpRequestDecoder;
import io.netty.handler.codec.http.HttpResponseEncoder;
import io.netty.handler.codec.http.websocketx.WebSocket13FrameDecoder;
import io.netty.handler.codec.http.websocketx.WebSocket13FrameEncoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.handler.logging.LogLevel;
import io.netty.util.CharsetUtil;
import io.sydatra.payserver.bridge.jackson.ObjectMapperFactory;
import io.sydatra.payserver.bridge.log.PayServerLoggingHandler;
import io.sydatra.payserver.bridge.netty.codec.MasterMessageJsonDecoder;
import io.sydatra.payserver.bridge.netty.codec.MasterMessageJsonEncoder;

public class HandlerFactory {

    /**
     * One mapper serves all codec instances on all channels, which Jackson allows once the mapper
     * is configured.
     */
    private static final ObjectMapper objectMapper = ObjectMapperFactory.createP3ObjectMapper();

    // Size in bytes of the length field that frames each TCP message
    private static final int TCP_MESSAGE_LENGTH_BYTES = 4;

    public ChannelHandler create(Handler handler) {
        switch (handler) {
            case COMMON_LOGGER:
                return new PayServerLoggingHandler(LogLevel.DEBUG);
            case FRAMED_TCP_LENGTH_DECODER:
                // Frames may be at most 1*1024*1024*16 = 16,777,216 bytes; the length field is the
                // first 4 bytes, counts only the payload (adjustment 0) and is stripped, so a
                // header of 10 followed by 10 bytes yields a 10-byte buffer. A longer frame raises
                // TooLongFrameException.
                return new LengthFieldBasedFrameDecoder(1 * 1024 * 1024 * 16, 0, TCP_MESSAGE_LENGTH_BYTES, 0, TCP_MESSAGE_LENGTH_BYTES);
            case FRAMED_TCP_LENGTH_PREPENDER:
                // Writes a 4-byte length of the payload alone, matching the decoder's adjustment
                // of 0 on the other side.
                return new LengthFieldPrepender(TCP_MESSAGE_LENGTH_BYTES);
            case FRAMED_TCP_STRING_DECODER:
                return new StringDecoder(CharsetUtil.UTF_8);
            case FRAMED_TCP_STRING_ENCODER:
                return new StringEncoder(CharsetUtil.UTF_8);
            case FRAMED_TCP_MESSAGE_DECODER:
                return new MasterMessageJsonDecoder(objectMapper);
            case FRAMED_TCP_MESSAGE_ENCODER:
                return new MasterMessageJsonEncoder(objectMapper);
            case WEB_HTTP_DECODER:
                return new HttpRequestDecoder();
            case WEB_HTTP_ENCODER:
                return new HttpResponseEncoder();
            case WEB_HTTP_AGGREGATOR:
                // Request bodies beyond 65536 bytes are refused by the aggregator instead of being
                // buffered.
                return new HttpObjectAggregator(65536);
            case WEB_SOCKET_DECODER:
                // Arguments: masked frames not expected, extensions not allowed, payload capped at
                // 8192 bytes.
                return new WebSocket13FrameDecoder(false, false, 8192);
            case WEB_SOCKET_ENCODER:
                // Outgoing frames are written unmasked.
                return new WebSocket13FrameEncoder(false);
            // Reached by the constants without a case above.
            default:
                throw new IllegalArgumentException("Do not know how to create " + handler.name());
        }
    }

}
