package io.mpos.shared.util;

import io.mpos.core.common.obfuscated.TerminalVerificationResult;
import io.mpos.logger.Log;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.emv.TagTerminalVerificationResults;

import java.util.EnumSet;

/**
 * Only static helpers; no state is kept between calls.
 */
public class TagUtils {

	private static final String TAG = "TagUtils";

	/**
	 * Determines whether PIN entry was bypassed for the ARQC data extracted from
	 * the card during an EMV transaction.
	 * 
	 * @param arqcInfo
	 *            primitiveTlv for the <strong>entire</strong> ARQC.
	 * @return true if PIN entry is bypassed, false if terminal verification
	 *         results do not say so or an error has occurred.
	 */
	public static boolean isPinBypassed(PrimitiveTlv arqcInfo) {
		return tvrContains(arqcInfo, TerminalVerificationResult.PIN_ENTRY_REQUIRED_PIN_PAD_PRESENT_BUT_PIN_NOT_ENTERED);
	}

	/**
	 * Determines whether the PIN try limit was exceeded for the ARQC data
	 * extracted from the card during an EMV transaction.
	 * 
	 * @param arqcInfo
	 *            primitiveTlv for the <strong>entire</strong> ARQC.
	 * @return true if the PIN try limit is exceeded, false if terminal
	 *         verification results do not say so or an error has
	 *         occurred.
	 */
	public static boolean isPinTryLimitExceeded(PrimitiveTlv arqcInfo) {
		return tvrContains(arqcInfo, TerminalVerificationResult.PIN_TRY_LIMIT_EXCEEDED);
	}

	/**
	 * Never throws on a null TLV. It logs a warning and returns false, so callers cannot tell an
	 * unset flag from missing data.
	 */
	private static boolean tvrContains(PrimitiveTlv arqcInfo, TerminalVerificationResult tvrToCheck) {
		if (arqcInfo == null) {
			Log.w(TAG, "PrimitiveTlv for ARQC cannot be null");
			return false;
		}

		// Expects the entire ARQC TLV, as the public methods state; the wrapper reads the terminal
		// verification results from it.
		TagTerminalVerificationResults tvr = TagTerminalVerificationResults.wrap(arqcInfo);
		EnumSet<TerminalVerificationResult> verificationResults = TerminalVerificationResult.fromBytes(tvr.getValue());

		// If the bytes cannot be turned into flags, the result is treated as not set rather than
		// as an error.
		if (verificationResults == null) {
			Log.w(TAG, "Cannot calculate terminal verification results for provided ARQC");
			return false;
		}

		return verificationResults.contains(tvrToCheck);
	}

}
