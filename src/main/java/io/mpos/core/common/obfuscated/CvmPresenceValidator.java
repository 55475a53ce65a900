/*
 * Accepts a detailed cardholder verification method only if it is one an offline transaction may
 * use. validate records CVM_NOT_PRESENT for null and CVM_INVALID for UNKNOWN, PIN_ONLINE or any
 * unlisted value. It returns true only for the methods listed first.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.validator.ValidationError;
import io.mpos.shared.validator.Validator;
import io.mpos.shared.validator.ValidatorContext;

public class CvmPresenceValidator implements Validator {

    private final PaymentDetailsCustomerVerificationDetailed verificationMethod;

    public CvmPresenceValidator(final PaymentDetailsCustomerVerificationDetailed verificationMethod) {
        this.verificationMethod = verificationMethod;
    }

    @Override
    public boolean validate(final ValidatorContext context) {
        if (verificationMethod == null) {
            context.addError(ValidationError.create("CVM not present", ValidationErrorCode.CVM_NOT_PRESENT.getCode()));
            return false;
        }

        // NONE is accepted here too, so a transaction with no verification passes this check.
        switch (verificationMethod) {
            case NONE:
            case SIGNATURE:
            case CUSTOMER_DEVICE:
            case PIN_OFFLINE_PLAINTEXT:
            case PIN_OFFLINE_PLAINTEXT_AND_SIGNATURE:
            case PIN_OFFLINE_ENCIPHERED:
            case PIN_OFFLINE_ENCIPHERED_AND_SIGNATURE:
                return true;
            case UNKNOWN:
                context.addError(ValidationError.create("CVM cannot be unknown", ValidationErrorCode.CVM_INVALID.getCode()));
                return false;
            // Online PIN gets its own message but shares the CVM_INVALID code with the other
            // rejections.
            case PIN_ONLINE:
                context.addError(ValidationError.create("Cannot do ONLINE_PIN transactions for offline transactions", ValidationErrorCode.CVM_INVALID.getCode()));
                return false;
            // Any value not listed above lands here. The error is recorded and control falls
            // through to the final return false.
            default:
                context.addError(ValidationError.create("CVM invalid", ValidationErrorCode.CVM_INVALID.getCode()));
        }

        return false;
    }
}
