/*
 * Rejects a refund whose requested amount and currency differ from those of the referenced
 * transaction.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.validator.ValidationError;
import io.mpos.shared.validator.Validator;
import io.mpos.shared.validator.ValidatorContext;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

public class RefundAmountValidator implements Validator {

    private final Transaction transaction;
    private final TransactionParameters parameters;

    public RefundAmountValidator(Transaction transaction, TransactionParameters parameters) {
        this.transaction = transaction;
        this.parameters = parameters;
    }

    @Override
    public boolean validate(ValidatorContext context) {
        // If the parameters lack an amount or a currency, the check passes without reading the
        // transaction. RefundParametersValidator separately rejects the case where only one of
        // them is given.
        boolean isValid = !hasAmountAndCurrency() || amountAndCurrencyMatch(transaction);

        if (!isValid) {
            context.addError(ValidationError.create("Invalid amount/currency", ValidationErrorCode.REFUND_TRANSACTION_AMOUNT_CURRENCY_INVALID.getCode()));
        }

        return isValid;
    }

    private boolean hasAmountAndCurrency() {
        return parameters.getAmount() != null && parameters.getCurrency() != null;
    }

    /**
     * Reads the transaction without a null check. The amounts count as equal when compareTo
     * returns 0.
     */
    private boolean amountAndCurrencyMatch(Transaction transaction) {
        return parameters.getAmount().compareTo(transaction.getAmount()) == 0 &&
                parameters.getCurrency() == transaction.getCurrency();
    }
}
