/*
 * Checks the transaction currency against the merchant's accepted currencies for the card scheme.
 * Validation is skipped, and the call passes, when merchant details are null or the
 * accepted-currency map is null or empty. Otherwise the scheme's set must exist and contain the
 * currency. A failed check adds one CURRENCY_MISMATCH error.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.provider.configuration.MerchantDetails;
import io.mpos.shared.validator.ValidationError;
import io.mpos.shared.validator.Validator;
import io.mpos.shared.validator.ValidatorContext;
import io.mpos.transactions.Currency;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class CurrencyAcceptanceValidator implements Validator {

    private final Currency currency;
    private final MerchantDetails merchantDetails;
    private final PaymentDetailsScheme scheme;

    public CurrencyAcceptanceValidator(Currency currency, MerchantDetails merchantDetails,
                                       PaymentDetailsScheme scheme) {
        this.currency = currency;
        this.merchantDetails = merchantDetails;
        this.scheme = scheme;
    }

    @Override
    public boolean validate(ValidatorContext context) {
        if(Objects.isNull(merchantDetails)) {
            //No merchant details available so we don't do further validation
            return true;
        }
        Map<PaymentDetailsScheme, Set<Currency>> acceptedCurrencies = merchantDetails.getAcceptedCurrencies();

        if(Objects.isNull(acceptedCurrencies) || acceptedCurrencies.isEmpty()) {
            //No accepted currencies available so we don't do further validation
            return true;
        }
        // A scheme missing from a non-empty map yields null and fails. For example, if the map
        // lists currencies only for one scheme and the transaction uses another, it is rejected
        // even if the currency appears under the listed scheme.
        Set<Currency> validCurrencies = acceptedCurrencies.get(scheme);
        if(Objects.nonNull(validCurrencies) && validCurrencies.contains(currency)){
            return true;
        }

        // This reuses the CURRENCY_MISMATCH code that CurrencyMatchValidator also emits, so the
        // code alone does not tell the two failures apart.
        context.addError(ValidationError.create("Merchant does not support the txn currency",
                ValidationErrorCode.CURRENCY_MISMATCH.getCode()));

        return false;
    }
}
