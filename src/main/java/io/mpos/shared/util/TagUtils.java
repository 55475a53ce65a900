package io.mpos.shared.util;

import io.mpos.core.common.obfuscated.TerminalVerificationResult;
import io.mpos.logger.Log;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.emv.TagTerminalVerificationResults;

import java.util.EnumSet;

/**
 * Reads single flags from a Terminal Verification Results TLV. The public checks return false
 * instead of throwing when the TLV is null or unreadable, so false means "not flagged or unknown".
 */
public class TagUtils {

    private static final String TAG = "TagUtils";

    /**
     * Tells you if the PIN was bypassed.
     *
     * @param primitiveTlv The {@link PrimitiveTlv} to be evaluated in the current context.
     * @return true if PIN verification was bypassed
     */
    public static boolean isPinBypassed(PrimitiveTlv primitiveTlv) {
        return tvrContains(primitiveTlv, TerminalVerificationResult.PIN_ENTRY_REQUIRED_PIN_PAD_PRESENT_BUT_PIN_NOT_ENTERED);
    }

    /**
     * Tells you if the PIN try limit has been exceeded.
     *
     * @param primitiveTlv The {@link PrimitiveTlv} to be evaluated in the current context.
     * @return true if PIN try limit has been exceeded
     */
    public static boolean isPinTryLimitExceeded(PrimitiveTlv primitiveTlv){
        return tvrContains(primitiveTlv, TerminalVerificationResult.PIN_TRY_LIMIT_EXCEEDED);
    }

    private static boolean tvrContains(PrimitiveTlv primitiveTlv, TerminalVerificationResult tvrToCheck) {
        if (primitiveTlv == null) {
            Log.w(TAG, "PrimitiveTlv for ARQC cannot be null");
            return false;
        }

        TagTerminalVerificationResults tvrTag = TagTerminalVerificationResults.wrap(primitiveTlv);
        EnumSet<TerminalVerificationResult> tvrTagValue = TerminalVerificationResult.fromBytes(tvrTag.getValue());
        // A null result is logged and treated as "flag not set". Callers cannot tell a read
        // failure from a cleared bit.
        if (tvrTagValue == null) {
            Log.w(TAG, "Cannot calculate terminal verification results for provided ARQC");
            return false;
        }
        return tvrTagValue.contains(tvrToCheck);
    }

}
