/*
 * Rejects a chip transaction whose terminal verification results show a failure. validate finds
 * the TVR tag in the ICC data and turns its bytes into a set of flags. Outside live mode it drops
 * the offline-data-authentication-not-performed flag. It fails if any remaining flag is in
 * FAILURE_FLAGS, recording TVR_NOT_PRESENT or TVR_INVALID.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.provider.ProviderMode;
import io.mpos.shared.validator.ValidationError;
import io.mpos.shared.validator.Validator;
import io.mpos.shared.validator.ValidatorContext;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagTerminalVerificationResults;

import java.util.Collections;
import java.util.EnumSet;

public class TvrValidator implements Validator {

    /**
     * Flags that make the transaction invalid. A flag not listed here has no effect on the
     * outcome, even when set.
     */
    private static final EnumSet<TerminalVerificationResult> FAILURE_FLAGS = EnumSet.of(
            TerminalVerificationResult.SDA_FAILED,
            TerminalVerificationResult.DDA_FAILED,
            TerminalVerificationResult.CDA_FAILED,
            TerminalVerificationResult.EXPIRED_APPLICATION,
            TerminalVerificationResult.CARDHOLDER_VERIFICATION_NOT_SUCCESSFUL,
            TerminalVerificationResult.PIN_TRY_LIMIT_EXCEEDED,
            TerminalVerificationResult.PIN_ENTRY_REQUIRED_BUT_PIN_PAD_NOT_PRESENT_OR_NOT_WORKING,
            TerminalVerificationResult.PIN_ENTRY_REQUIRED_PIN_PAD_PRESENT_BUT_PIN_NOT_ENTERED,
            TerminalVerificationResult.OFFLINE_DATA_AUTH_NOT_PERFORMED
    );

    private final TlvObject[] iccData;
    private final ProviderMode providerMode;

    public TvrValidator(final TlvObject[] iccData, final ProviderMode providerMode) {
        this.iccData = iccData;
        this.providerMode = providerMode;
    }

    @Override
    public boolean validate(final ValidatorContext context) {
        TagTerminalVerificationResults tvrTag = findTerminalVerificationResults();
        if (tvrTag == null) {
            context.addError(ValidationError.create("TVR not present", ValidationErrorCode.TVR_NOT_PRESENT.getCode()));
            return false;
        }

        // The returned set is modified below, so fromBytes must give a fresh mutable set on each
        // call.
        EnumSet<TerminalVerificationResult> tvrFlags = TerminalVerificationResult.fromBytes(tvrTag.getValue());

        // Outside live mode a skipped offline data authentication is tolerated. A test transaction
        // whose only set flag is that one passes, while in live mode the same TVR fails.
        if (!providerMode.isLive()) {
            tvrFlags.remove(TerminalVerificationResult.OFFLINE_DATA_AUTH_NOT_PERFORMED);
        }

        // True when no set flag is a failure flag, so an empty flag set passes.
        boolean valid = Collections.disjoint(tvrFlags, FAILURE_FLAGS);
        if (!valid) {
            context.addError(ValidationError.create("TVR invalid", ValidationErrorCode.TVR_INVALID.getCode()));
        }

        return valid;
    }

    private TagTerminalVerificationResults findTerminalVerificationResults() {
        // Null ICC data counts as a missing TVR instead of causing an exception.
        if (iccData == null) {
            return null;
        }
        // Only the first matching primitive item is wrapped.
        PrimitiveTlv tag = TLVHelper.findFirstPrimitiveItemInArray(TagTerminalVerificationResults.TAG_BYTES, iccData);
        if (tag != null) {
            return TagTerminalVerificationResults.wrap(tag);
        }
        return null;
    }
}
