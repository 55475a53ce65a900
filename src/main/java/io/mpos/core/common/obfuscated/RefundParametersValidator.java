/*
 * Checks the shape of refund parameters. The type must be REFUND, a referenced transaction
 * identifier must be set, and amount and currency must be given together or not at all.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.validator.ValidationError;
import io.mpos.shared.validator.Validator;
import io.mpos.shared.validator.ValidatorContext;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.parameters.TransactionParameters;

public class RefundParametersValidator implements Validator {

    private final TransactionParameters parameters;

    public RefundParametersValidator(TransactionParameters parameters) {
        this.parameters = parameters;
    }

    @Override
    public boolean validate(ValidatorContext context) {
        // All four conditions fold into one boolean, so any failure yields the single
        // REFUND_PARAMETERS_INVALID error. For example, an amount set with a null currency fails
        // through amountWithoutCurrency.
        boolean isValid = parameters.getType() == TransactionType.REFUND
                && parameters.getReferencedTransactionIdentifier() != null
                && !amountWithoutCurrency()
                && !currencyWithoutAmount();

        if (!isValid) {
            context.addError(ValidationError.create("Invalid transaction parameters", ValidationErrorCode.REFUND_PARAMETERS_INVALID.getCode()));
        }

        return isValid;
    }

    private boolean amountWithoutCurrency() {
        return parameters.getAmount() != null && parameters.getCurrency() == null;
    }

    private boolean currencyWithoutAmount() {
        return parameters.getCurrency() != null && parameters.getAmount() == null;
    }
}
