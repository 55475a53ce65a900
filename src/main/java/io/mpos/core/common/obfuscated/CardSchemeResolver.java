/*
 * Works out the card scheme of a magnetic stripe payment from its masked account number, checks it
 * against the processing options, and stores the result on the payment details. Up to two lookups
 * are made: first with co-branding, then without it when the first result cannot be used.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.transactions.Transaction;

import javax.inject.Inject;

public class CardSchemeResolver {
    @Inject
    public CardSchemeResolver() {

    }


    public PaymentDetailsScheme resolveScheme(ProcessingOptionsContainer processingOptionsContainer, Transaction transaction) {
        // Must be a DefaultPaymentDetails, because the scheme and its name are written back to it.
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();


        PaymentDetailsMagstripeWrapper magstripeWrapper = new PaymentDetailsMagstripeWrapper(paymentDetails);
        final String maskedAccountNumber = magstripeWrapper.getMagstripeInformation().getMaskedAccountNumber();
        // resolve scheme with the co-branding flag set
        PaymentDetailsScheme scheme = CardHelper.schemeForAccountNumber(maskedAccountNumber, true);

        // Example: a co-branded scheme that is allowed for this source and transaction type but
        // lacks co-branding support still enters this branch. It is then replaced by the plain
        // lookup.
        if (!processingOptionsContainer.isTransactionAllowed(
                scheme,
                paymentDetails.getSource(),
                transaction.getType())
                || !processingOptionsContainer.isCoBrandingSupported(
                scheme,
                paymentDetails.getSource())) {

            // scheme not allowed or its co-branding not supported:
            // resolve scheme again with the flag cleared
            scheme = CardHelper.schemeForAccountNumber(maskedAccountNumber, false);

            // Only transaction permission is checked again here; co-branding support is not asked
            // for the second result.
            if (!processingOptionsContainer.isTransactionAllowed(
                    scheme,
                    paymentDetails.getSource(),
                    transaction.getType())) {

                // set scheme to unknown to mark as not supported
                scheme = PaymentDetailsScheme.UNKNOWN;
            }
        }

        // The name comes from the final scheme, so an UNKNOWN result is also stored on both the
        // wrapper and the details.
        String schemeName = PaymentDetailsSchemesContainer.schemeNameForScheme(scheme);

        magstripeWrapper.setSchemeName(schemeName);

        paymentDetails.setScheme(scheme);
        return scheme;
    }
}
