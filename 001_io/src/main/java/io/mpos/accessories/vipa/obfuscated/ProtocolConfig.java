package io.mpos.accessories.vipa.obfuscated;

/**
 * Framing settings of the VIPA link: the node address written into every block frame and the
 * largest INF field one frame carries before a command is chained over several frames.
 */
public final class ProtocolConfig {
    /** Node address of the terminal. */
    public static final byte DEFAULT_NAD = 0x01;
    /** ISO 7816-3 limit for the INF field of one block. */
    public static final int DEFAULT_MAX_INF_LENGTH = 254;

    private final byte nad;
    private final int maxInfLength;

    public ProtocolConfig() {
        this(DEFAULT_NAD, DEFAULT_MAX_INF_LENGTH);
    }

    public ProtocolConfig(byte nad, int maxInfLength) {
        this.nad = nad;
        this.maxInfLength = maxInfLength;
    }

    public byte getNad() {
        return nad;
    }

    public int getMaxInfLength() {
        return maxInfLength;
    }
}
