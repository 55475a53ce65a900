package io.mpos.accessories.vipa.obfuscated;

/**
 * Framing settings of the VIPA link: the node address written into every block frame and the
 * largest INF field one frame carries before a command is chained over several frames.
 */
public final class ProtocolConfig {
    /** Node address of the terminal. */
    private static final byte NAD = 0x01;
    /** ISO 7816-3 limit for the INF field of one block. */
    private static final int MAX_INF_LENGTH = 254;

    public byte getNad() {
        return NAD;
    }

    public int getMaxInfLength() {
        return MAX_INF_LENGTH;
    }
}
