/*
 * Checks that the card scheme and the detailed verification method fit together: both must be
 * present, the scheme must be known, and debit schemes require an offline PIN. Each kind of
 * failure records its own error code.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.validator.ValidationError;
import io.mpos.shared.validator.Validator;
import io.mpos.shared.validator.ValidatorContext;

public class SchemeCvmValidator implements Validator {

    private final PaymentDetailsScheme scheme;
    private final PaymentDetailsCustomerVerificationDetailed verificationMethod;

    public SchemeCvmValidator(final PaymentDetailsScheme scheme, final PaymentDetailsCustomerVerificationDetailed verificationMethod) {
        this.scheme = scheme;
        this.verificationMethod = verificationMethod;
    }

    @Override
    public boolean validate(final ValidatorContext context) {
        // Either value being missing is reported with the scheme-not-present code, even when only
        // the CVM is null.
        if (scheme == null || verificationMethod == null) {
            context.addError(ValidationError.create("Scheme/CVM not present", ValidationErrorCode.SCHEME_NOT_PRESENT.getCode()));
            return false;
        }

        // UNKNOWN is rejected before the debit check, so isDebit is never asked of it.
        if (scheme == PaymentDetailsScheme.UNKNOWN) {
            context.addError(ValidationError.create("Scheme/CVM invalid", ValidationErrorCode.SCHEME_INVALID.getCode()));
            return false;
        }

        // For schemes that are not debit, this class does not check the method at all. For debit
        // schemes the message starts with the scheme's enum name.
        if (scheme.isDebit()) {
            if (!verificationMethod.isOfflinePin()) {
                context.addError(ValidationError.create(scheme.name() + " supports only OFFLINE_PIN", ValidationErrorCode.SCHEME_DEBIT_WITHOUT_OFFLINE_PIN.getCode()));
                return false;
            }
        }

        return true;
    }
}
