/*
 * Checks that swiped-card information carries SRED data with its KSN, a masked track 2 and a
 * service code. It reports the first missing item to the validator context and stops there.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.validator.ValidationError;
import io.mpos.shared.validator.Validator;
import io.mpos.shared.validator.ValidatorContext;

public class MagstripeInformationValidator implements Validator {

    private final MagstripeInformation information;

    public MagstripeInformationValidator(MagstripeInformation information) {
        this.information = information;
    }

    @Override
    public boolean validate(ValidatorContext context) {
        // The checks run in order and return at the first gap, so each call adds at most one
        // error. A missing SRED data value and a missing KSN both produce the same SRED code.
        if (information == null) {
            context.addError(ValidationError.create("Magstripe information not present", ValidationErrorCode.INFORMATION_NOT_PRESENT.getCode()));
            return false;
        }
        if (information.getSredData() == null || information.getSredKSN() == null) {
            context.addError(ValidationError.create("SRED data not present", ValidationErrorCode.INFORMATION_SRED_DATA_NOT_PRESENT.getCode()));
            return false;
        }
        if (information.getMaskedTrack2() == null) {
            context.addError(ValidationError.create("Masked track2 not present", ValidationErrorCode.INFORMATION_TRACK2_DATA_NOT_PRESENT.getCode()));
            return false;
        }
        if (information.getServiceCode() == null) {
            context.addError(ValidationError.create("Service code not present", ValidationErrorCode.SERVICE_CODE_NOT_PRESENT.getCode()));
            return false;
        }

        return true;
    }
}
