/*
 * Netty inbound handler that binds one TCP connection to the shared message handler. Registering
 * the channel creates a fresh SessionData and initializes the PayServerSession with its SDK
 * provider repository. Unregistering finalizes that same repository, so one handler instance must
 * stay with one channel for this pairing to hold. Each decoded MasterMessage is passed on with a
 * new P3TcpResponder for the context, and exceptions either close the connection or are turned
 * into a reply.
 */
package io.sydatra.payserver.server.protocol.p3tcp;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.sydatra.payserver.bridge.model.message.MasterMessage;
import io.sydatra.payserver.server.protocol.P3GeneralMessageHandler;
import io.sydatra.payserver.server.protocol.Responder;
import io.sydatra.payserver.server.service.setup.parser.PayServerConfiguration;
import io.sydatra.payserver.server.session.PayServerSession;
import io.sydatra.payserver.server.session.SessionData;

import java.io.IOException;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class P3TcpInboundServerHandler extends ChannelInboundHandlerAdapter {

    private final static Logger logger = LoggerFactory.getLogger(P3TcpInboundServerHandler.class);

    private PayServerSession payServerSession;
    private P3GeneralMessageHandler p3GeneralMessageHandler;
    private final PayServerConfiguration payServerConfiguration;
    private SessionData sessionData;

    @Inject
    public P3TcpInboundServerHandler(PayServerSession payServerSession,
                                     P3GeneralMessageHandler p3GeneralMessageHandler,
                                     PayServerConfiguration payServerConfiguration) {
        this.payServerSession = payServerSession;
        this.p3GeneralMessageHandler = p3GeneralMessageHandler;
        this.payServerConfiguration = payServerConfiguration;
    }

    @Override
    public void channelRegistered(ChannelHandlerContext ctx) {
        // A new session is created for each connection
        sessionData = new SessionData();
        // The session is initialized per connection with that connection's own provider
        // repository.
        payServerSession.initialize(sessionData.getSdkProviderRepository());
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // The cast requires an earlier pipeline stage to have decoded the input into a
        // MasterMessage. Anything else throws ClassCastException, which Netty passes to
        // exceptionCaught.
        final MasterMessage message = (MasterMessage) msg;
        logger.info("We got a tcp request={}", msg);
        Responder responder = new P3TcpResponder(ctx, payServerConfiguration);
        // Exceptions thrown here, such as an unroutable message, reach exceptionCaught below and
        // become a reply.
        p3GeneralMessageHandler.handleMessage(responder, sessionData, message);
    }

    @Override
    public void channelUnregistered(ChannelHandlerContext ctx) {
        // Relies on channelRegistered having run first, since sessionData is null until then.
        payServerSession.finalize(sessionData.getSdkProviderRepository());
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // The class must match exactly: only a plain IOException disconnects, and subclasses of
        // IOException take the error-reply path.
        if(cause.getClass().equals(IOException.class)) {
            logger.info("Caught IOException, closing connection", cause);
            ctx.disconnect();
        } else {
            // Any other throwable is converted into a reply on the same context.
            Responder responder = new P3TcpResponder(ctx, payServerConfiguration);
            p3GeneralMessageHandler.handleException(responder, cause);
        }
    }

    @Override
    public String toString() {
        return "P3_INBOUND_SERVER_HANDLER";
    }

}
