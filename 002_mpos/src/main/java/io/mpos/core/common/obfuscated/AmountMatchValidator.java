/*
 * Checks that an expected amount equals the amount authorized that is stored in the card's ICC TLV
 * data. validate finds the first primitive amount tag and decodes its BCD digits into a whole
 * number of minor units. It scales that number by the currency exponent and compares it with the
 * amount. A missing tag or an unequal value adds one error to the context and returns false.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.validator.ValidationError;
import io.mpos.shared.validator.Validator;
import io.mpos.shared.validator.ValidatorContext;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagAmountAuthorized;
import io.mpos.specs.helper.EnDecodeHelper;
import io.mpos.transactions.Currency;

import java.math.BigDecimal;

public class AmountMatchValidator implements Validator {

    private final BigDecimal amount;
    private final Currency currency;
    private final TlvObject[] iccData;

    public AmountMatchValidator(BigDecimal amount, Currency currency, TlvObject[] iccData) {
        this.amount = amount;

        this.currency = currency;
        this.iccData = iccData;
    }

    @Override
    public boolean validate(ValidatorContext context) {
        PrimitiveTlv amountTlv = TLVHelper.findFirstPrimitiveItemInArray(TagAmountAuthorized.TAG_BYTES, iccData);
        if (amountTlv == null) {
            context.addError(ValidationError.create("Amount not present in ICC data", ValidationErrorCode.AMOUNT_NOT_PRESENT.getCode()));
            return false;
        }
        // BCD digits become an integer count of minor units, with no decimal point yet.
        long decoded = EnDecodeHelper.decodeBCD(amountTlv.getValue());
        int exponent = new CurrencyWrapper(currency).getExponent();
        // The exponent sets the decimal places, e.g. a decoded 1234 with exponent 2 gives 12.34.
        BigDecimal result = BigDecimal.valueOf(decoded, exponent);

        // compareTo ignores scale, so an amount of 12.3 matches a decoded 12.30, which equals()
        // would reject.
        if (!(amount.compareTo(result) == 0)) {
            context.addError(ValidationError.create("Amount mismatch with ICC data", ValidationErrorCode.AMOUNT_MISMATCH.getCode()));
            return false;
        }

        return true;
    }
}
