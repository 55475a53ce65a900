/*
 * Serializes outgoing MasterMessage objects to JSON and writes them as WebSocket text frames on
 * one channel, waiting until each write completes. A LoginMerchantRequest carried by a message is
 * moved into a channel attribute instead of being sent. If a later write fails, the stored request
 * is passed to P3ResponderUtil.attemptAutoReversal together with the failed message.
 */
package io.sydatra.payserver.server.protocol.p3web;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.util.AttributeKey;
import io.sydatra.payserver.bridge.model.message.MasterMessage;
import io.sydatra.payserver.bridge.model.message.request.LoginMerchantRequest;
import io.sydatra.payserver.server.protocol.P3ResponderUtil;
import io.sydatra.payserver.server.protocol.Responder;
import io.sydatra.payserver.server.service.setup.parser.PayServerConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class P3WebResponder implements Responder {

    private final static Logger logger = LoggerFactory.getLogger(P3WebResponder.class);

    private ObjectMapper objectMapper;
    private ChannelHandlerContext ctx;
    private PayServerConfiguration payServerConfiguration;

    /**
     * Stored on the channel rather than on this object, so it lasts across the separate responder
     * instances created for each message on the same connection.
     */
    private static final AttributeKey<LoginMerchantRequest> LOGIN_MERCHANT_REQUEST =
            AttributeKey.valueOf(P3WebResponder.class.getName() + ".loginMerchantRequest");

    @Inject
    public P3WebResponder(ObjectMapper objectMapper, ChannelHandlerContext ctx, PayServerConfiguration payServerConfiguration) {
        this.objectMapper = objectMapper;
        this.ctx = ctx;
        this.payServerConfiguration = payServerConfiguration;
    }

    @Override
    public void sendMessage(MasterMessage masterMessage) {
        logger.info("We sent a http response={}", masterMessage);

        if (masterMessage.getLoginMerchantRequest() != null) {
            ctx.channel().attr(LOGIN_MERCHANT_REQUEST).set(masterMessage.getLoginMerchantRequest());
            // The request is stripped before serialization, so the client never receives it; this
            // happens even when the message is then dropped below.
            masterMessage.setLoginMerchantRequest(null);
        }

        if (ctx.isRemoved()) {
            logger.info("Connection context already removed, ditching message={}", masterMessage);
            return;
        }

        try {
            String messageJson = objectMapper.writeValueAsString(masterMessage);
            ChannelFuture future = ctx.writeAndFlush(new TextWebSocketFrame(messageJson));
            // Blocks the calling thread until the write outcome is known, so that a failed write
            // can trigger a reversal.
            future.awaitUninterruptibly();
            if (future.isSuccess()) {
                logger.info("Message successfully written to buffer");
            } else {
                logger.info("Error when sending, cause", future.cause());
                LoginMerchantRequest loginMerchantRequest = ctx.channel().attr(LOGIN_MERCHANT_REQUEST).get();
                // The value is null if no message on this channel ever carried a login request.
                P3ResponderUtil.attemptAutoReversal(payServerConfiguration, masterMessage, loginMerchantRequest);
            }
        } catch (JsonProcessingException e) {
            // Serialization failures are only logged: nothing is written and no reversal is
            // attempted.
            logger.info("Error when sending, cause", e);
        }
    }
}
