/*
 * Accepts only a plain magnetic stripe as the payment details source. Fallback gets its own error
 * code, SOURCE_INDICATES_FALLBACK, so callers can tell it apart from other rejected sources, which
 * get SOURCE_INVALID. A null source gets SOURCE_NOT_PRESENT.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.validator.ValidationError;
import io.mpos.shared.validator.Validator;
import io.mpos.shared.validator.ValidatorContext;

public class SourceValidator implements Validator {

    private PaymentDetailsSource source;

    public SourceValidator(PaymentDetailsSource source) {
        this.source = source;
    }

    @Override
    public boolean validate(ValidatorContext context) {
        if (source == null) {
            context.addError(ValidationError.create("Source not present", ValidationErrorCode.SOURCE_NOT_PRESENT.getCode()));
            return false;
        }

        // The default branch rejects any constant not listed here in the same way as the listed
        // ones.
        switch (source) {
            case MAGNETIC_STRIPE:
                return true;
            case MAGNETIC_STRIPE_FALLBACK:
                context.addError(ValidationError.create("Magstripe fallback not allowed", ValidationErrorCode.SOURCE_INDICATES_FALLBACK.getCode()));
                return false;
            case UNKNOWN:
            case ICC:
            case MANUAL:
            case NFC_ICC:
            case NFC_MAGSTRIPE:
            default:
                context.addError(ValidationError.create("Source invalid", ValidationErrorCode.SOURCE_INVALID.getCode()));
                return false;
        }
    }
}
