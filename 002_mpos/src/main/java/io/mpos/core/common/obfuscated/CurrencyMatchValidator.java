/*
 * Checks that the transaction currency code in the ICC TLV data matches the given Currency.
 * validate finds the first primitive currency code tag, decodes it from BCD and compares it with
 * the currency's ISO numeric code. A missing tag or a mismatch adds one error to the context and
 * returns false.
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

public class CurrencyMatchValidator implements Validator {

    private final Currency currency;
    private final TlvObject[] iccData;

    public CurrencyMatchValidator(Currency currency, TlvObject[] iccData) {
        this.currency = currency;
        this.iccData = iccData;
    }

    @Override
    public boolean validate(ValidatorContext context) {
        PrimitiveTlv primitiveTlv = TLVHelper.findFirstPrimitiveItemInArray(TagTransactionCurrencyCode.TAG_BYTES, iccData);

        if (primitiveTlv == null) {
            context.addError(ValidationError.create("Currency code not present in the ICC data", ValidationErrorCode.CURRENCY_NOT_PRESENT.getCode()));
            return false;
        }
        CurrencyWrapper wrapper = new CurrencyWrapper(currency);
        // BCD decoding drops leading zeros, so a code stored with a leading zero compares as its
        // plain integer value.
        long decodedTransactionCurrency = EnDecodeHelper.decodeBCD(primitiveTlv.getValue());

        // The int ISO number is widened to long for the comparison, so no truncation occurs on
        // either side.
        boolean result = wrapper.getIsoNumber().intValue() == decodedTransactionCurrency;

        // The mismatch path does not return early; the false result is carried in result.
        if (!result) {
            context.addError(ValidationError.create("Currency mismatch with the ICC data", ValidationErrorCode.CURRENCY_MISMATCH.getCode()));
        }

        return result;
    }
}
