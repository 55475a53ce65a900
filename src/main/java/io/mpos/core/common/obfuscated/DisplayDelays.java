package io.mpos.core.common.obfuscated;

/**
 * How long a shown prompt stays before the display reports it as shown, so that the next prompt
 * does not replace it at once.
 */
final class DisplayDelays {

    static final long DEFAULT_DELAY_MILLIS = 500;

    private DisplayDelays() {
    }
}
