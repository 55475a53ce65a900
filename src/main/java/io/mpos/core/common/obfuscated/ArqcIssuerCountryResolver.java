/*
 * Reads the issuer country code from a card's ARQC TLV data and passes its numeric value to
 * CountryWrapper.currencyForCountryIsoNumber, so the Currency returned is derived from the
 * country. Without the tag it returns Currency.UNKNOWN.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.transactions.CountryWrapper;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagIssuerCountryCode;
import io.mpos.transactions.Currency;

public class ArqcIssuerCountryResolver {

	public Currency resolveCurrency(final PaymentDetails paymentDetails) {
		// The cast requires a DefaultPaymentDetails; any other implementation throws
		// ClassCastException.
		PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper(
				(DefaultPaymentDetails) paymentDetails);
		final TlvObject[] dataArqc = wrapper.getDataArqc();

		final PrimitiveTlv primitiveTlv = TLVHelper
				.findFirstPrimitiveItemInArray(
						TagIssuerCountryCode.TAG_BYTES, dataArqc);
		if (primitiveTlv != null) {
			TagIssuerCountryCode currencyTag = TagIssuerCountryCode
					.wrap(primitiveTlv);
			
			// Parsed as a decimal integer, so "0123" gives 123; a non-numeric value throws
			// NumberFormatException.
			return CountryWrapper.currencyForCountryIsoNumber(Integer
					.parseInt(currencyTag.getValueAsString()));
		}
		return Currency.UNKNOWN;
	}

}
