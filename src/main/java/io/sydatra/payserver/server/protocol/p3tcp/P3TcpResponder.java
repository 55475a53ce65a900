/*
 * Writes replies to a Netty channel and triggers auto-reversal when a write fails. A reply's
 * LoginMerchantRequest is moved into a channel attribute that every responder created for that
 * channel shares. A later failed transaction reply can then still find the merchant's credentials.
 */
package io.sydatra.payserver.server.protocol.p3tcp;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.util.AttributeKey;
import io.sydatra.payserver.bridge.model.message.MasterMessage;
import io.sydatra.payserver.bridge.model.message.request.LoginMerchantRequest;
import io.sydatra.payserver.server.protocol.P3ResponderUtil;
import io.sydatra.payserver.server.protocol.Responder;
import io.sydatra.payserver.server.service.setup.parser.PayServerConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class P3TcpResponder implements Responder {

    private final static Logger logger = LoggerFactory.getLogger(P3TcpResponder.class);
    private ChannelHandlerContext ctx;
    private PayServerConfiguration payServerConfiguration;
    /**
     * AttributeKey.valueOf returns the same key for the same name, so all instances read and write
     * one channel attribute.
     */
    private static final AttributeKey<LoginMerchantRequest> LOGIN_MERCHANT_REQUEST = AttributeKey.valueOf("loginMerchantRequest");

    public P3TcpResponder(ChannelHandlerContext ctx, PayServerConfiguration payServerConfiguration) {
        this.ctx = ctx;
        this.payServerConfiguration = payServerConfiguration;
    }

    @Override
    public void sendMessage(MasterMessage masterMessage) {
        logger.info("We sent a tcp response={}", masterMessage);
        // The login request is kept for a possible auto-reversal and not sent back to the client
        if(masterMessage.getLoginMerchantRequest() != null){
            ctx.channel().attr(LOGIN_MERCHANT_REQUEST).set(masterMessage.getLoginMerchantRequest());
            masterMessage.setLoginMerchantRequest(null);
        }
        // Once the handler has been removed from the pipeline, the message is dropped with no
        // write and no auto-reversal attempt.
        if (ctx.isRemoved()) {
            logger.info("Connection context already removed, ditching message={}", masterMessage);
            return;
        }
        final ChannelFuture future = ctx.writeAndFlush(masterMessage);
        // Waits, ignoring interrupts, until the write finishes, so success or failure is known
        // before returning.
        future.awaitUninterruptibly();
        if(future.isSuccess()) {
            logger.info("Message successfully written to buffer");
        } else {
            logger.info("Error when sending, cause={}", future.cause());
            // The stored login request is passed as it stands and is null if no reply on this
            // channel ever carried one.
            P3ResponderUtil.attemptAutoReversal(payServerConfiguration, masterMessage, ctx.channel().attr(LOGIN_MERCHANT_REQUEST).get());
        }
    }

}
