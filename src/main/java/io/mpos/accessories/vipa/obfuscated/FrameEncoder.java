package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.iso7816.IsoBlockFrame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Cuts a serialized APDU into ISO 7816 I-blocks. Every block but the last has the chaining bit
 * (0x01) of the PCB set, which is what MpiVipaChainedMessageReader joins on the way back.
 */
public final class FrameEncoder {
    private static final byte PCB_CHAINED = 0x01;

    public List<byte[]> encode(byte[] apdu, ProtocolConfig config) {
        List<byte[]> frames = new ArrayList<>();
        int max = config.getMaxInfLength();
        int offset = 0;
        do {
            int end = Math.min(apdu.length, offset + max);
            byte[] inf = Arrays.copyOfRange(apdu, offset, end);
            byte pcb = end < apdu.length ? PCB_CHAINED : 0x00;
            frames.add(new IsoBlockFrame(config.getNad(), pcb, inf).serialize());
            offset = end;
        } while (offset < apdu.length);
        return frames;
    }
}
