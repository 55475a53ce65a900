/*
 * Validates a magstripe service code. It passes only when goods and services are allowed, no chip
 * is indicated and no PIN is required. A null code adds SERVICE_CODE_NOT_PRESENT, and any other
 * combination adds SERVICE_CODE_INVALID.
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

        // All three conditions must hold. For example, a code that allows goods and services but
        // indicates a chip is present fails.
        if (serviceCode.serviceCodeIndicatesGoodsAndServicesAllowed() &&
                !serviceCode.serviceCodeIndicatesChipPresent() &&
                !serviceCode.serviceCodeIndicatesPINRequired()) {
            return true;
        } else {
            context.addError(ValidationError.create("Service code invalid", ValidationErrorCode.SERVICE_CODE_INVALID.getCode()));
            return false;
        }
    }
}
