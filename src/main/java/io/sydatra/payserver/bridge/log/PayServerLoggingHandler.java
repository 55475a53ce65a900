package io.sydatra.payserver.bridge.log;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufHolder;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;
import io.netty.util.CharsetUtil;

/**
 * Netty logging handler that logs the bytes of a channel as UTF-8 text instead of a hex dump, with
 * the merchant secret of login messages masked.
 */
public class PayServerLoggingHandler extends LoggingHandler {

    public PayServerLoggingHandler(LogLevel level) {
        super(level);
    }

    @Override
    protected String format(ChannelHandlerContext ctx, String eventName, Object arg) {
        if (arg instanceof ByteBuf) {
            return formatText(ctx, eventName, (ByteBuf) arg);
        }
        if (arg instanceof ByteBufHolder) {
            return formatText(ctx, eventName, ((ByteBufHolder) arg).content());
        }
        return super.format(ctx, eventName, arg);
    }

    private String formatText(ChannelHandlerContext ctx, String eventName, ByteBuf content) {
        // Reads without moving the reader index, so the handlers after this one get every byte.
        StringBuilder text = new StringBuilder(content.toString(content.readerIndex(), content.readableBytes(), CharsetUtil.UTF_8));
        if (LogUtils.LOGIN_PATTERN.matcher(text).find()) {
            text = LogUtils.getMaskedLoginFrame(text);
        }
        return ctx.channel() + " " + eventName + ": " + content.readableBytes() + "B " + text;
    }
}
