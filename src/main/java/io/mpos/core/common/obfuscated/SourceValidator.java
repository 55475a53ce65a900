/*
 * Accepts only a plain magnetic-stripe read as the payment source. A fallback swipe and every
 * other source fail, and the fallback gets its own error code.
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

        // MAGNETIC_STRIPE_FALLBACK gets the separate code SOURCE_INDICATES_FALLBACK instead of
        // SOURCE_INVALID. The default branch rejects any constant not listed here.
        switch (source) {
            case UNKNOWN:
            case ICC:
            case MANUAL:
            case NFC_ICC:
            case NFC_MAGSTRIPE:
                context.addError(ValidationError.create("Source invalid", ValidationErrorCode.SOURCE_INVALID.getCode()));
                return false;
            case MAGNETIC_STRIPE_FALLBACK:
                context.addError(ValidationError.create("Magstripe fallback not allowed", ValidationErrorCode.SOURCE_INDICATES_FALLBACK.getCode()));
                return false;
            case MAGNETIC_STRIPE:
                return true;
            default:
                context.addError(ValidationError.create("Source invalid", ValidationErrorCode.SOURCE_INVALID.getCode()));
                return false;
        }
    }
}
