/*
 * Checks that chip-card information carries both SRED data and its key serial number. It records
 * an error and fails when the information object or either field is missing.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.validator.ValidationError;
import io.mpos.shared.validator.Validator;
import io.mpos.shared.validator.ValidatorContext;

public class IccSredValidator implements Validator {

    private final IccInformation iccInformation;

    public IccSredValidator(IccInformation iccInformation) {
        this.iccInformation = iccInformation;
    }

    @Override
    public boolean validate(ValidatorContext context) {
        if (iccInformation == null) {
            context.addError(ValidationError.create("Icc information not present", ValidationErrorCode.INFORMATION_NOT_PRESENT.getCode()));
            return false;
        }

        // Both values are required together. Data without a KSN, or a KSN without data, fails with
        // the same error code.
        boolean informationPresent = iccInformation.getSredData() != null && iccInformation.getSredKSN() != null;
        if (!informationPresent) {
            context.addError(ValidationError.create("SRED data not present", ValidationErrorCode.INFORMATION_SRED_DATA_NOT_PRESENT.getCode()));
        }

        return informationPresent;
    }

}
