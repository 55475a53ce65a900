/*
 * Accepts a magstripe service code only if it permits goods and services and indicates neither a
 * chip card nor a required PIN.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.paymentdetails.MagstripeServiceCode;
import io.mpos.shared.validator.ValidationError;
import io.mpos.shared.validator.Validator;
import io.mpos.shared.validator.ValidatorContext;

public class ServiceCodeValidator implements Validator {

    private final MagstripeServiceCode serviceCode;

    public ServiceCodeValidator(MagstripeServiceCode serviceCode) {
        this.serviceCode = serviceCode;
    }

    @Override
    public boolean validate(ValidatorContext context) {
        if (serviceCode == null) {
            context.addError(ValidationError.create("Service code not present", ValidationErrorCode.SERVICE_CODE_NOT_PRESENT.getCode()));
            return false;
        }

        // Any one of the three flags fails the code, and all three cases share
        // SERVICE_CODE_INVALID. For example, a code that allows goods but reports a chip present
        // is rejected.
        if (!serviceCode.serviceCodeIndicatesGoodsAndServicesAllowed() ||
                serviceCode.serviceCodeIndicatesChipPresent() ||
                serviceCode.serviceCodeIndicatesPINRequired()) {
            context.addError(ValidationError.create("Service code invalid", ValidationErrorCode.SERVICE_CODE_INVALID.getCode()));
            return false;
        }

        return true;
    }
}
