/*
 * Decides whether the Terminal Verification Results in the ICC data show a failure. validate gets
 * the TVR through extractTvr and decodes its bytes into a set of flags. Outside live mode it
 * removes the flag for offline data authentication not performed. It then fails if any remaining
 * flag belongs to failureFlags. A null ICC array or a missing TVR tag both give TVR_NOT_PRESENT. A
 * failed check adds exactly one error.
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
     * Only these flags make the TVR invalid; any other set bit is tolerated, so a TVR whose set
     * flags all fall outside this set passes.
     */
    private static final EnumSet<TerminalVerificationResult> failureFlags = EnumSet.of(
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

    public TvrValidator(TlvObject[] iccData, ProviderMode providerMode) {
        this.iccData = iccData;
        this.providerMode = providerMode;
    }

    @Override
    public boolean validate(ValidatorContext context) {
        TagTerminalVerificationResults tvr = extractTvr();

        if (tvr == null) {
            context.addError(ValidationError.create("TVR not present", ValidationErrorCode.TVR_NOT_PRESENT.getCode()));
            return false;
        }

        // This set is modified below, so it must be a modifiable set owned by this call.
        EnumSet<TerminalVerificationResult> tvrFlags = TerminalVerificationResult.fromBytes(tvr.getValue());

        // Missing offline data authentication only counts in live mode
        if (!providerMode.isLive()) {
            tvrFlags.remove(TerminalVerificationResult.OFFLINE_DATA_AUTH_NOT_PERFORMED);
        }

        // disjoint is true when no flag is shared, so an empty flag set, meaning all TVR bits are
        // clear, passes.
        if(Collections.disjoint(tvrFlags, failureFlags)){
            return true;
        }

        context.addError(ValidationError.create("TVR invalid", ValidationErrorCode.TVR_INVALID.getCode()));
        return false;
    }

    /**
     * Returns null both when iccData is null and when the tag is absent, so validate reports the
     * same error for both cases.
     */
    private TagTerminalVerificationResults extractTvr() {
        if (iccData == null) {
            return null;
        }

        // Only the first matching primitive item is used; later duplicates of the tag are ignored.
        PrimitiveTlv tvrTlv = TLVHelper.findFirstPrimitiveItemInArray(TagTerminalVerificationResults.TAG_BYTES, iccData);

        if (tvrTlv != null) {
            return TagTerminalVerificationResults.wrap(tvrTlv);
        } else {
            return null;
        }
    }
}
