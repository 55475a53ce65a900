/*
 * Models the EMV Terminal Verification Results with one constant per bit, each naming a byte
 * position from 1 to 5 and a single-bit mask within that byte. fromBytes turns a raw five-byte TVR
 * into the set of constants whose bits are set.
 */
package io.mpos.core.common.obfuscated;

import java.util.EnumSet;

public enum TerminalVerificationResult {
    /**
     * Byte indexes are 1-based, while fromBytes walks the array from element 0. Constants named
     * RFU mark reserved bits and are still added to the set when their bit is set.
     */
    OFFLINE_DATA_AUTH_NOT_PERFORMED(1, 0x80),
    SDA_FAILED(1,0x40),
    ICC_DATA_MISSING(1,0x20),
    CARD_APPEARS_ON_TERMINAL_EXCEPTION_FILE(1,0x10),
    DDA_FAILED(1, 0x08),
    CDA_FAILED(1, 0x04),
    RFU_1_BYTE_1(1, 0x02),
    RFU_2_BYTE_1(1, 0x01),

    CARD_AND_TERMINAL_HAVE_DIFFERENT_APPLICATION_VERSIONS(2, 0x80),
    EXPIRED_APPLICATION(2, 0x40),
    APPLICATION_NOT_YET_EFFECTIVE(2, 0x20),
    REQUESTED_SERVICE_NOT_ALLOWED_FOR_CARD_PRODUCT(2, 0x10),
    NEW_CARD(2, 0x08),
    RFU_1_BYTE_2(2, 0x04),
    RFU_2_BYTE_2(2, 0x02),
    RFU_3_BYTE_2(2, 0x01),

    CARDHOLDER_VERIFICATION_NOT_SUCCESSFUL(3, 0x80),
    UNRECOGNIZED_CVM(3, 0x40),
    PIN_TRY_LIMIT_EXCEEDED(3, 0x20),
    PIN_ENTRY_REQUIRED_BUT_PIN_PAD_NOT_PRESENT_OR_NOT_WORKING(3, 0x10),
    PIN_ENTRY_REQUIRED_PIN_PAD_PRESENT_BUT_PIN_NOT_ENTERED(3, 0x08),
    ONLINE_PIN_ENTERED(3, 0x04),
    RFU_1_BYTE_3(3, 0x02),
    RFU_2_BYTE_3(3, 0x01),

    TRANSACTION_EXCEEDS_FLOOR_LIMIT(4, 0x80),
    LOWER_CONSECUTIVE_OFFLINE_LIMIT_EXCEEDED(4, 0x40),
    UPPER_CONSECUTIVE_OFFLINE_LIMIT_EXCEEDED(4, 0x20),
    TRANSACTION_SELECTED_RANDOMLY_FOR_ONLINE_PROCESSING(4,0x10),
    MERCHANT_FORCED_TRANSACTION_ONLINE(4, 0x08),
    RFU_1_BYTE_4(4,0x04),
    RFU_2_BYTE_4(4,0x02),
    RFU_3_BYTE_4(4,0x01),

    DEFAULT_TDOL_USED(5, 0x80),
    ISSUER_AUTHENTICATION_FAILED(5, 0x40),
    SCRIPT_PROCESSING_FAILED_BEFORE_FINAL_GENERATE_AC(5, 0x20),
    SCRIPT_PROCESSING_FAILED_AFTER_FINAL_GENERATE_AC(5, 0x10),
    RFU_1_BYTE_5(5, 0x08),
    RFU_2_BYTE_5(5, 0x04),
    RFU_3_BYTE_5(5, 0x02),
    RFU_4_BYTE_5(5, 0x01);



    private int byteIndex;
    private int mask;

    TerminalVerificationResult(int byteIndex, int mask) {
        this.byteIndex = byteIndex;
        this.mask = mask;
    }

    public int getByteIndex() {
        return byteIndex;
    }

    public int getMask() {
        return mask;
    }

    // Decodes the five TVR bytes into the set of flags whose bits are set; null if not exactly five bytes.
    public static EnumSet<TerminalVerificationResult> fromBytes(byte[] tvrBytes) {
        if (tvrBytes == null || tvrBytes.length != 5) {
            return null;
        }

        EnumSet<TerminalVerificationResult> result = EnumSet.noneOf(TerminalVerificationResult.class);

        // Starting at 1 pairs array element 0 with the constants whose byteIndex is 1.
        int currentByte = 1;

        for (byte b: tvrBytes) {
            // Each byte is tested against all 40 constants, and the byteIndex match filters them
            // down to the eight for that position. All-zero bytes give an empty set.
            for (TerminalVerificationResult it: TerminalVerificationResult.values()) {
                // Casting the mask to byte makes both operands sign-extend the same way when
                // promoted to int, so the AND compares like with like. For example, a first byte
                // of 0x84 matches OFFLINE_DATA_AUTH_NOT_PERFORMED (0x80) and CDA_FAILED (0x04).
                byte maskByte = (byte) it.getMask();
                if (it.getByteIndex() == currentByte && ((maskByte & b) == maskByte)) {
                    result.add(it);
                }
            }
            currentByte++;
        }
        result.toString();
        return result;
    }
}
