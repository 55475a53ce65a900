/*
 * Requires a payment scheme to be set and not UNKNOWN, and gives absence and UNKNOWN separate
 * error codes.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.validator.ValidationError;
import io.mpos.shared.validator.Validator;
import io.mpos.shared.validator.ValidatorContext;

public class SchemeValidator implements Validator {

    private final PaymentDetailsScheme scheme;

    public SchemeValidator(PaymentDetailsScheme scheme) {
        this.scheme = scheme;
    }

    @Override
    public boolean validate(ValidatorContext context) {
        if (scheme == null) {
            context.addError(ValidationError.create("Scheme not present", ValidationErrorCode.SCHEME_NOT_PRESENT.getCode()));
            return false;
        }
        // Null is caught first, so this comparison only ever sees a real scheme constant.
        if (scheme == PaymentDetailsScheme.UNKNOWN) {
            context.addError(ValidationError.create("Scheme cannot be unknown", ValidationErrorCode.SCHEME_INVALID.getCode()));
            return false;
        }

        return true;
    }
}
