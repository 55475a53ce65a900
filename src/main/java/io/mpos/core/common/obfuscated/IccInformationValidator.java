/*
 * Requires ICC information that carries both SRED data and a SRED KSN. A null object adds
 * INFORMATION_NOT_PRESENT, and a missing data or KSN field adds INFORMATION_SRED_DATA_NOT_PRESENT.
 * Checks stop at the first failure.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.validator.ValidationError;
import io.mpos.shared.validator.Validator;
import io.mpos.shared.validator.ValidatorContext;

public class IccInformationValidator implements Validator {

    private final IccInformation iccInformation;

    public IccInformationValidator(IccInformation iccInformation) {
        this.iccInformation = iccInformation;
    }

    @Override
    public boolean validate(ValidatorContext context) {
        if (iccInformation == null) {
            context.addError(ValidationError.create("Icc information not present", ValidationErrorCode.INFORMATION_NOT_PRESENT.getCode()));
            return false;
        }
        if (iccInformation.getSredData() == null || iccInformation.getSredKSN() == null) {
            context.addError(ValidationError.create("SRED data not present", ValidationErrorCode.INFORMATION_SRED_DATA_NOT_PRESENT.getCode()));
            return false;
        }

        return true;
    }

}
