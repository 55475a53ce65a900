/*
 * Checks that the transaction currency matches the currency code in the card's ICC data. validate
 * looks up the transaction-currency tag in the TLV list. It records a not-present or mismatch
 * error in the context and returns whether the two codes agree.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.validator.ValidationError;
import io.mpos.shared.validator.Validator;
import io.mpos.shared.validator.ValidatorContext;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagTransactionCurrencyCode;
import io.mpos.specs.helper.EnDecodeHelper;
import io.mpos.transactions.Currency;

public class CurrencyValidator implements Validator {

    private final Currency currency;
    private final TlvObject[] iccData;

    public CurrencyValidator(final Currency currency, final TlvObject[] iccData) {
        this.currency = currency;
        this.iccData = iccData;
    }

    @Override
    public boolean validate(final ValidatorContext context) {
        // Only the first matching primitive item is checked. A null result means the tag is
        // absent, and this validator fails.
        PrimitiveTlv currencyTag = TLVHelper.findFirstPrimitiveItemInArray(TagTransactionCurrencyCode.TAG_BYTES, iccData);
        if (currencyTag == null) {
            context
                .addError(ValidationError.create("Currency code not present in the ICC data", ValidationErrorCode.CURRENCY_NOT_PRESENT.getCode()));
            return false;
        }

        CurrencyWrapper currencyWrapper = new CurrencyWrapper(currency);

        // The tag value is BCD, so its digits are decoded to a number and compared with the ISO
        // numeric code. For example, bytes 09 78 decode to 978, which equals an ISO number of 978.
        boolean currencyEquals = currencyWrapper.getIsoNumber() == EnDecodeHelper.decodeBCD(currencyTag.getValue());
        if (!currencyEquals) {
            context.addError(ValidationError.create("Currency mismatch with the ICC data", ValidationErrorCode.CURRENCY_MISMATCH.getCode()));
        }

        return currencyEquals;
    }
}
