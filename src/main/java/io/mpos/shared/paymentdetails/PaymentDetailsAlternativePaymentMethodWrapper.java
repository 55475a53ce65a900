/*
 * Exposes an account number for an alternative payment method by storing it in the data map of a
 * wrapped DefaultPaymentDetails under a fixed key. The value therefore lives in the wrapped
 * object, not in the wrapper, and other code reading that map sees it too.
 */
package io.mpos.shared.paymentdetails;

import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.provider.CardHelper;

public class PaymentDetailsAlternativePaymentMethodWrapper {

    private static final String KEY_ACCOUNT_NUMBER = "alternative_payment_method_payment_details_wrapper_account_number";

    private DefaultPaymentDetails wrappedDetails;

    /**
     * Casts to DefaultPaymentDetails, so any other PaymentDetails implementation fails with
     * ClassCastException. A null passes the cast and is then rejected by the other constructor.
     */
    public PaymentDetailsAlternativePaymentMethodWrapper(PaymentDetails wrappedDetails) {
        this((DefaultPaymentDetails) wrappedDetails);
    }

    public PaymentDetailsAlternativePaymentMethodWrapper(DefaultPaymentDetails wrappedDetails) {
        if (wrappedDetails == null) {
            throw new IllegalArgumentException("wrappedDetails must not be null");
        }
        this.wrappedDetails = wrappedDetails;
    }

    /**
     * A null argument is ignored, and a non-null account number from the other wrapper overwrites
     * this one. The scheme is replaced only when this wrapper's scheme is CYBERSOURCE_TOKEN and
     * the other's is non-null and different. For example, token plus VISA becomes VISA, but VISA
     * is never switched back to the token scheme.
     */
    public void mergeWithPaymentDetailsAlternativePaymentMethodWrapper(PaymentDetailsAlternativePaymentMethodWrapper paymentDetailsAlternativePaymentMethodWrapper) {
        if (paymentDetailsAlternativePaymentMethodWrapper == null) {
            return;
        }
        if (paymentDetailsAlternativePaymentMethodWrapper.getAccountNumber() != null) this.setAccountNumber(paymentDetailsAlternativePaymentMethodWrapper.getAccountNumber());
        if (paymentDetailsAlternativePaymentMethodWrapper.wrappedDetails.getScheme() != null && this.wrappedDetails.getScheme() != paymentDetailsAlternativePaymentMethodWrapper.wrappedDetails.getScheme() && this.wrappedDetails.getScheme() == PaymentDetailsScheme.CYBERSOURCE_TOKEN) this.wrappedDetails.setScheme(paymentDetailsAlternativePaymentMethodWrapper.wrappedDetails.getScheme());
    }

    public void setAccountNumber(String accountNumber) {
        this.wrappedDetails.getData().put(KEY_ACCOUNT_NUMBER, accountNumber);
    }

    /**
     * Returns null when no account number has been stored. A value under the key that is not a
     * String throws ClassCastException.
     */
    public String getAccountNumber() {
        return (String) this.wrappedDetails.getData().get(KEY_ACCOUNT_NUMBER);
    }

    public String getMaskedAccountNumber() {
        return CardHelper.maskAccountNumber(this.getAccountNumber());
    }
}
