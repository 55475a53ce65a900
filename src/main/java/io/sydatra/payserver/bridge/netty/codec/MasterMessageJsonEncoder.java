/*
 * Serialises each outbound MasterMessage to a JSON string with the shared Jackson mapper, leaving
 * the conversion to bytes to handlers nearer the pipeline head.
 */
package io.sydatra.payserver.bridge.netty.codec;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageEncoder;
import io.sydatra.payserver.bridge.model.message.MasterMessage;

import java.util.List;

public class MasterMessageJsonEncoder extends MessageToMessageEncoder {

    private ObjectMapper objectMapper;

    public MasterMessageJsonEncoder(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    @Override
    protected void encode(ChannelHandlerContext ctx, Object msg, List out) throws Exception {
        // The raw superclass type accepts any outbound object, so writing anything but a
        // MasterMessage fails at this cast.
        MasterMessage message = (MasterMessage) msg;

        // Convert message to String
        String json = objectMapper.writeValueAsString(message);

        // The string then reaches the string encoder and length prepender, which sit nearer the
        // head and so run after this encoder.
        out.add(json);
    }

}
