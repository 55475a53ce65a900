package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;

import java.util.List;

/**
 * Turns a command into the block frames that are written to the link.
 */
public final class CommandEncoder {
    private final FrameEncoder frameEncoder;

    public CommandEncoder(FrameEncoder frameEncoder) {
        this.frameEncoder = frameEncoder;
    }

    public List<byte[]> encode(ApduCommandSource command, ProtocolConfig config) {
        ApduCommand apdu = command.toApdu();
        return frameEncoder.encode(apdu.serialize(), config);
    }
}
