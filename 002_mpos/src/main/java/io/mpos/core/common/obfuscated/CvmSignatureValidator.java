/*
 * Accepts only a signature as the detailed customer verification method. A null value adds
 * CVM_NOT_PRESENT. UNKNOWN and every other constant add CVM_INVALID, with different messages.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.validator.ValidationError;
import io.mpos.shared.validator.Validator;
import io.mpos.shared.validator.ValidatorContext;

public class CvmSignatureValidator implements Validator {

    private final PaymentDetailsCustomerVerificationDetailed customerVerification;

    public CvmSignatureValidator(PaymentDetailsCustomerVerificationDetailed customerVerification) {
        this.customerVerification = customerVerification;
    }

    @Override
    public boolean validate(ValidatorContext context) {
        if (customerVerification == null) {
            context.addError(ValidationError.create("CVM not present", ValidationErrorCode.CVM_NOT_PRESENT.getCode()));
            return false;
        }

        // Combined methods such as PIN_OFFLINE_PLAINTEXT_AND_SIGNATURE still fail, because only
        // the exact SIGNATURE constant passes. The default branch also rejects any constant not
        // listed here.
        switch (customerVerification) {
            case SIGNATURE:
                return true;
            case UNKNOWN:
                context.addError(ValidationError.create("CVM cannot be unknown",ValidationErrorCode.CVM_INVALID.getCode()));
                return false;
            case NONE:
            case PIN_OFFLINE_PLAINTEXT:
            case PIN_OFFLINE_PLAINTEXT_AND_SIGNATURE:
            case PIN_OFFLINE_ENCIPHERED:
            case PIN_OFFLINE_ENCIPHERED_AND_SIGNATURE:
            case PIN_ONLINE:
            case CUSTOMER_DEVICE:
            default:
                context.addError(ValidationError.create("CVM invalid",ValidationErrorCode.CVM_INVALID.getCode()));
                return false;
        }
    }
}
