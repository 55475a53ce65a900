/*
 * Validates the scheme and the CVM together. Both must be present, the scheme must not be UNKNOWN,
 * and a debit scheme needs an offline PIN method. Checks stop at the first failure, so at most one
 * error is added.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.validator.ValidationError;
import io.mpos.shared.validator.Validator;
import io.mpos.shared.validator.ValidatorContext;

public class SchemeCvmValidator implements Validator {

    private final PaymentDetailsScheme scheme;
    private final PaymentDetailsCustomerVerificationDetailed customerVerification;

    public SchemeCvmValidator(PaymentDetailsScheme scheme, PaymentDetailsCustomerVerificationDetailed customerVerification) {
        this.scheme = scheme;
        this.customerVerification = customerVerification;
    }

    @Override
    public boolean validate(ValidatorContext context) {
        // If either value is null, the error reports SCHEME_NOT_PRESENT, even when only the CVM is
        // missing.
        if (scheme == null || customerVerification == null) {
            context.addError(ValidationError.create("Scheme/CVM not present", ValidationErrorCode.SCHEME_NOT_PRESENT.getCode()));
            return false;
        } else if (scheme == PaymentDetailsScheme.UNKNOWN) {
            context.addError(ValidationError.create("Scheme/CVM invalid", ValidationErrorCode.SCHEME_INVALID.getCode()));
            return false;
        } else if (scheme.isDebit() && !customerVerification.isOfflinePin()) {
            // The message uses the enum constant name, e.g. "<SCHEME_NAME> supports only
            // OFFLINE_PIN".
            context.addError(ValidationError.create(
                    scheme.name() + " supports only OFFLINE_PIN", ValidationErrorCode.SCHEME_DEBIT_WITHOUT_OFFLINE_PIN.getCode()));
            return false;
        }

        return true;
    }
}
