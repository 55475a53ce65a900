/*
 * Accepts any known CVM except online PIN. This covers NONE, signature, all offline PIN variants
 * and customer device. PIN_ONLINE, UNKNOWN and any unlisted constant add CVM_INVALID, each with
 * its own message, and null adds CVM_NOT_PRESENT. Unlike CvmSignatureValidator, this check lets
 * NONE and offline PIN methods pass.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.validator.ValidationError;
import io.mpos.shared.validator.Validator;
import io.mpos.shared.validator.ValidatorContext;

public class CvmPresentValidator implements Validator {

    private final PaymentDetailsCustomerVerificationDetailed customerVerification;

    public CvmPresentValidator(PaymentDetailsCustomerVerificationDetailed customerVerification) {
        this.customerVerification = customerVerification;
    }

    @Override
    public boolean validate(ValidatorContext context) {
        if (customerVerification == null) {
            context.addError(ValidationError.create("CVM not present", ValidationErrorCode.CVM_NOT_PRESENT.getCode()));
            return false;
        }

        // The default branch rejects any constant not listed, so new CVM values fail until they
        // are added here.
        switch (customerVerification) {
            case NONE:
            case SIGNATURE:
            case PIN_OFFLINE_PLAINTEXT:
            case PIN_OFFLINE_PLAINTEXT_AND_SIGNATURE:
            case PIN_OFFLINE_ENCIPHERED:
            case PIN_OFFLINE_ENCIPHERED_AND_SIGNATURE:
            case CUSTOMER_DEVICE:
                return true;
            case PIN_ONLINE:
                context.addError(ValidationError.create("Cannot do ONLINE_PIN transactions for offline transactions", ValidationErrorCode.CVM_INVALID.getCode()));
                return false;
            case UNKNOWN:
                context.addError(ValidationError.create("CVM cannot be unknown", ValidationErrorCode.CVM_INVALID.getCode()));
                return false;
            default:
                context.addError(ValidationError.create("CVM invalid", ValidationErrorCode.CVM_INVALID.getCode()));
                return false;
        }
    }
}
