/*
 * Reads the application currency code from a card's ARQC TLV data and maps its numeric value to a
 * Currency. When the tag is absent it returns Currency.UNKNOWN.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagApplicationCurrencyCode;
import io.mpos.transactions.Currency;

public class ArqcCurrencyResolver {

	public Currency resolveCurrency(final PaymentDetails paymentDetails) {
		// The cast requires the details to be a DefaultPaymentDetails; any other implementation
		// throws ClassCastException.
		PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper(
				(DefaultPaymentDetails) paymentDetails);
		final TlvObject[] dataArqc = wrapper.getDataArqc();

		final PrimitiveTlv primitiveTlv = TLVHelper
				.findFirstPrimitiveItemInArray(
						TagApplicationCurrencyCode.TAG_BYTES, dataArqc);
		if (primitiveTlv != null) {
			TagApplicationCurrencyCode currencyTag = TagApplicationCurrencyCode
					.wrap(primitiveTlv);
			// The tag value is parsed as a decimal integer, so a string such as "0123" gives 123.
			// A non-numeric value throws NumberFormatException.
			return CurrencyWrapper.currencyForIsoNumber(Integer
					.parseInt(currencyTag.getValueAsString()));
		}
		return Currency.UNKNOWN;
	}

}
