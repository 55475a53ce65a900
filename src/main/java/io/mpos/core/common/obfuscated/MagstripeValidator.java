/*
 * Checks that magstripe information is present and carries several pieces, in order: SRED data
 * with its KSN, a masked track2 and a service code. It stops at the first missing piece, so at
 * most one error is added. Only presence is checked here; the values themselves are not inspected.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.validator.ValidationError;
import io.mpos.shared.validator.Validator;
import io.mpos.shared.validator.ValidatorContext;

public class MagstripeValidator implements Validator {

    private final MagstripeInformation magstripeInformation;

    public MagstripeValidator(MagstripeInformation magstripeInformation) {
        this.magstripeInformation = magstripeInformation;
    }

    @Override
    public boolean validate(ValidatorContext context) {
        if (magstripeInformation == null) {
            context.addError(ValidationError.create("Magstripe information not present", ValidationErrorCode.INFORMATION_NOT_PRESENT.getCode()));
            return false;
        }

        // Both SRED values must be present, and a missing one gives the same code whichever it is.
        if (magstripeInformation.getSredData() == null || magstripeInformation.getSredKSN() == null) {
            context.addError(ValidationError.create("SRED data not present", ValidationErrorCode.INFORMATION_SRED_DATA_NOT_PRESENT.getCode()));
            return false;
        }

        // The masked track2 uses the same error code as ExpiryValidator's null-track2 check.
        if (magstripeInformation.getMaskedTrack2() == null) {
            context.addError(ValidationError.create("Masked track2 not present", ValidationErrorCode.INFORMATION_TRACK2_DATA_NOT_PRESENT.getCode()));
            return false;
        }

        if (magstripeInformation.getServiceCode() == null) {
            context.addError(ValidationError.create("Service code not present", ValidationErrorCode.SERVICE_CODE_NOT_PRESENT.getCode()));
            return false;
        }

        return true;
    }

}
