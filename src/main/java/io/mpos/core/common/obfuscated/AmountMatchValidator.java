/*
 * Checks that an expected amount equals the authorized amount found in chip-card TLV data. The
 * validator adds an error with a code to the context and returns false when the tag is missing or
 * the two values differ.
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

/**
 * Amount, currency and card data are fixed at construction, so one instance always checks the same
 * triple.
 */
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
        PrimitiveTlv amountTag = TLVHelper.findFirstPrimitiveItemInArray(TagAmountAuthorized.TAG_BYTES, iccData);
        if (amountTag == null) {
            // A missing tag fails at once with AMOUNT_NOT_PRESENT, before any decoding or
            // comparison.
            context.addError(ValidationError.create("Amount not present in ICC data", ValidationErrorCode.AMOUNT_NOT_PRESENT.getCode()));
            return false;
        }
        // The BCD digits decode to a whole number of minor units, which is then scaled by the
        // currency exponent; for example, 1234 with exponent 2 becomes 12.34.
        final BigDecimal amountAuthorized = BigDecimal.valueOf(EnDecodeHelper.decodeBCD(amountTag.getValue()), new CurrencyWrapper(currency).getExponent());
        // compareTo ignores scale, so 12.3 and 12.30 count as a match where equals would not.
        final boolean result = amount.compareTo(amountAuthorized) == 0;
        if (result == false) {
            context.addError(ValidationError.create("Amount mismatch with ICC data", ValidationErrorCode.AMOUNT_MISMATCH.getCode()));
        }
        return result;
    }
}
