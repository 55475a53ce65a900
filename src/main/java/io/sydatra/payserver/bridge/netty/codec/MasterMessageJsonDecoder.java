/*
 * Turns each inbound JSON string, already framed and decoded from bytes by the handlers ahead of
 * it, into a MasterMessage with the shared Jackson mapper and passes it to the next inbound
 * handler.
 */
package io.sydatra.payserver.bridge.netty.codec;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;
import io.sydatra.payserver.bridge.model.message.MasterMessage;

import java.util.List;

public class MasterMessageJsonDecoder extends MessageToMessageDecoder {

    private ObjectMapper objectMapper;

    public MasterMessageJsonDecoder(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, Object msg, List out) throws Exception {
        // The raw superclass type accepts any message, so anything other than a String here fails
        // with a ClassCastException.
        String json = (String) msg; // NOTE: We already get a string at this point (String frame decoder)

        // convert to message
        MasterMessage message = objectMapper.readValue(json, MasterMessage.class);

        // Reached only when parsing succeeded; malformed JSON throws out of readValue and nothing
        // is passed on.
        out.add(message);
    }

}
