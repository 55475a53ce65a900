/*
 * Serves one Netty channel as a WebSocket endpoint. The first HTTP request is upgraded through a
 * handshaker. After that, text frames are parsed as JSON MasterMessage objects and passed to the
 * shared P3GeneralMessageHandler, together with the channel's SessionData and a P3WebResponder for
 * replies. Close and ping frames are answered here directly. SessionData is created when the
 * channel registers, and its SDK provider repository is handed to PayServerSession; the same
 * repository is finalized on unregister. Errors other than a plain IOException are reported back
 * to the client through the general handler.
 */
package io.sydatra.payserver.server.protocol.p3web;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.UnsupportedMessageTypeException;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpRequest;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrameAggregator;
import io.netty.handler.codec.http.websocketx.WebSocketHandshakeException;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshakerFactory;
import io.sydatra.payserver.bridge.log.LogUtils;
import io.sydatra.payserver.bridge.model.message.MasterMessage;
import io.sydatra.payserver.server.binding.JsonObjectMapper;
import io.sydatra.payserver.server.protocol.P3GeneralMessageHandler;
import io.sydatra.payserver.server.protocol.Responder;
import io.sydatra.payserver.server.service.setup.parser.PayServerConfiguration;
import io.sydatra.payserver.server.session.PayServerSession;
import io.sydatra.payserver.server.session.SessionData;

import java.io.IOException;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class P3WebInboundServerHandler extends ChannelInboundHandlerAdapter {
    private final static Logger logger = LoggerFactory.getLogger(P3WebInboundServerHandler.class);

    /**
     * 16777216 bytes is 2^24 (16 MiB). It serves both as the handshaker's maximum frame payload
     * and as the aggregator's maximum assembled message size.
     */
    private final static int MAX_FRAME_LENGTH = 16777216;
    /**
     * Name under which Netty's handshaker installs its frame decoder; the aggregator is inserted
     * right after that handler.
     */
    private final static String NETTY_WS_DECODER = "wsdecoder";
    private final static String NETTY_WS_AGGREGATOR = "wsaggregator";
    private static final String CONTENT_TYPE_HEADER = "content-type";
    private static final String CONTENT_TYPE_HEADER_VALUE = "text/plain; charset=UTF-8";

    private PayServerSession payServerSession;
    private ObjectMapper objectMapper;

    private P3GeneralMessageHandler p3GeneralMessageHandler;

    private final PayServerConfiguration payServerConfiguration;

    /**
     * Created per channel in channelRegistered and passed along with every decoded message, so
     * state kept in it lasts for the whole connection.
     */
    private SessionData sessionData;
    /**
     * Kept from the upgrade so that a later close frame can be answered with the proper closing
     * handshake.
     */
    private WebSocketServerHandshaker webSocketHandshaker;

    @Inject
    public P3WebInboundServerHandler(PayServerSession payServerSession, @JsonObjectMapper ObjectMapper objectMapper,
            P3GeneralMessageHandler p3GeneralMessageHandler, PayServerConfiguration payServerConfiguration) {
        this.payServerSession = payServerSession;
        this.objectMapper = objectMapper;
        this.p3GeneralMessageHandler = p3GeneralMessageHandler;
        this.payServerConfiguration = payServerConfiguration;
    }

    @Override
    public void channelRegistered(ChannelHandlerContext ctx) throws Exception {
        sessionData = new SessionData();
        this.payServerSession.initialize(sessionData.getSdkProviderRepository());
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        if (msg instanceof HttpRequest) {
            logger.info("We got a http request={}", msg);
            try {
                handleHttpMessage(ctx, (HttpRequest) msg);
            } catch (WebSocketHandshakeException webSocketException) {
                String loggedMessage = "Client attempted to connect through an unknown protocol! Try using TCP or WEBSOCKET!";
                logger.warn(loggedMessage);
                FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.NOT_IMPLEMENTED,
                        Unpooled.copiedBuffer(loggedMessage.getBytes()));
                response.headers().set(CONTENT_TYPE_HEADER, CONTENT_TYPE_HEADER_VALUE);
                ctx.writeAndFlush(response);
                ctx.channel().close();
                // Rethrowing lets Netty pass the exception on to exceptionCaught. Since it is not
                // a plain IOException, it is reported through the general handler.
                throw webSocketException;
            }
        } else if (msg instanceof WebSocketFrame) {
            logger.info("We got a websocketframe={}", msg);
            WebSocketFrame frame = (WebSocketFrame) msg;
            try {
                handleWebSocketFrame(ctx, frame);
            } finally {
                // Frees the frame's buffer after handling. Branches that hand the frame or its
                // content onward retain it first, so this release does not free memory that is
                // still in use.
                frame.release();
            }
        }
    }

    @Override
    public void channelUnregistered(ChannelHandlerContext ctx) throws Exception {
        this.payServerSession.finalize(sessionData.getSdkProviderRepository());
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // Matches the exact class only. Subclasses, such as a JsonProcessingException from a
        // malformed text frame, take the else branch and are reported to the client.
        if (cause.getClass().equals(IOException.class)) {
            logger.info("Caught IOException, closing connection", cause);
            ctx.disconnect();
        } else {
            Responder responder = new P3WebResponder(objectMapper, ctx, payServerConfiguration);
            p3GeneralMessageHandler.handleException(responder, cause);
        }
    }

    @Override
    public String toString() {
        return "P3_WEB_INBOUND_SERVER_HANDLER";
    }

    private void handleHttpMessage(ChannelHandlerContext ctx, HttpRequest msg) {
        WebSocketServerHandshakerFactory handshakerFactory = new WebSocketServerHandshakerFactory(
                "ws://" + msg.headers().get("Host") + msg.getUri(), null, false, MAX_FRAME_LENGTH);
        webSocketHandshaker = handshakerFactory.newHandshaker(msg);

        // The factory returns null when the client's version header names a WebSocket version it
        // does not support. The client then gets the standard unsupported-version reply.
        if (webSocketHandshaker == null) {
            WebSocketServerHandshakerFactory.sendUnsupportedVersionResponse(ctx.channel());
        } else {
            ChannelFuture channelFuture = webSocketHandshaker.handshake(ctx.channel(), msg);
            // Inserted after the decoder that the handshake call installs, so fragmented messages
            // reach this handler as one frame of at most MAX_FRAME_LENGTH. addAfter throws
            // NoSuchElementException if no handler named NETTY_WS_DECODER is present.
            channelFuture.channel().pipeline().addAfter(
                    NETTY_WS_DECODER,
                    NETTY_WS_AGGREGATOR,
                    new WebSocketFrameAggregator(MAX_FRAME_LENGTH)
            );
        }
    }

    private void handleWebSocketFrame(ChannelHandlerContext ctx, WebSocketFrame frame) throws Exception {
        if (frame instanceof CloseWebSocketFrame) {
            logger.info("We got a close connection frame with reason" + ((CloseWebSocketFrame) frame).reasonText());
            // close() writes this frame back to the client, so retain() balances the release in
            // channelRead's finally block.
            webSocketHandshaker.close(ctx.channel(), ((CloseWebSocketFrame) frame).retain());
        } else if (frame instanceof PingWebSocketFrame) {
            logger.info("We got a ping frame: " + frame.toString());
            // The pong carries the ping's payload.
            ctx.channel().writeAndFlush(new PongWebSocketFrame(frame.content().retain()));
        } else if (frame instanceof TextWebSocketFrame) {
            String msgText = ((TextWebSocketFrame) frame).text();
            LogUtils.logFrame(logger, msgText);
            handleJsonMessage(ctx, msgText);
        } else {
            // A binary frame, for example, reaches this branch. The exception propagates to
            // exceptionCaught and is reported through the general handler.
            throw new UnsupportedMessageTypeException("Do not know how to process this frame");
        }
    }

    private void handleJsonMessage(ChannelHandlerContext ctx, String msg) throws Exception {
        // Parse failures propagate out of channelRead and reach exceptionCaught.
        MasterMessage message = objectMapper.readValue(msg, MasterMessage.class);

        // A new responder is built per message and bound to this handler's context, so its writes
        // start from this handler's place in the pipeline.
        Responder responder = new P3WebResponder(objectMapper, ctx, payServerConfiguration);

        p3GeneralMessageHandler.handleMessage(responder, sessionData, message);
    }
}
