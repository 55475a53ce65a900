/*
 * Passes only when the detailed verification method is signature alone. Null records
 * CVM_NOT_PRESENT, UNKNOWN gets its own message, and every other value records CVM_INVALID and
 * fails.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.validator.ValidationError;
import io.mpos.shared.validator.Validator;
import io.mpos.shared.validator.ValidatorContext;

public class CvmSignatureValidator implements Validator {

    private final PaymentDetailsCustomerVerificationDetailed verificationMethod;

    public CvmSignatureValidator(final PaymentDetailsCustomerVerificationDetailed verificationMethod) {
        this.verificationMethod = verificationMethod;
    }

    @Override
    public boolean validate(final ValidatorContext context) {
        if (verificationMethod == null) {
            context.addError(ValidationError.create("CVM not present", ValidationErrorCode.CVM_NOT_PRESENT.getCode()));
            return false;
        }

        // PIN_OFFLINE_PLAINTEXT_AND_SIGNATURE and PIN_OFFLINE_ENCIPHERED_AND_SIGNATURE are
        // rejected even though they include a signature. Only the plain SIGNATURE value passes.
        switch (verificationMethod) {
            case UNKNOWN:
                context.addError(ValidationError.create("CVM cannot be unknown", ValidationErrorCode.CVM_INVALID.getCode()));
                return false;
            case NONE:
            case PIN_OFFLINE_PLAINTEXT:
            case PIN_OFFLINE_PLAINTEXT_AND_SIGNATURE:
            case PIN_OFFLINE_ENCIPHERED:
            case PIN_OFFLINE_ENCIPHERED_AND_SIGNATURE:
            case PIN_ONLINE:
            case CUSTOMER_DEVICE:
                context.addError(ValidationError.create("CVM invalid", ValidationErrorCode.CVM_INVALID.getCode()));
                return false;
            case SIGNATURE:
                return true;
            default:
                // Unlisted values record the generic error and fall through to return false.
                context.addError(ValidationError.create("CVM invalid", ValidationErrorCode.CVM_INVALID.getCode()));
        }

        return false;
    }
}
