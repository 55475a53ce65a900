/*
 * Gives typed access to manually entered card data kept in a DefaultPaymentDetails: order type,
 * card data, address verification details and a security code. Values live in the details' data
 * map under fixed string keys, and the order type goes through the details' own MOTO type
 * accessor. The wrapper holds nothing else, so several wrappers over the same details share the
 * same values.
 */
package io.mpos.shared.paymentdetails;

import io.mpos.accessories.components.interaction.CardData;
import io.mpos.accessories.components.interaction.DefaultCardData;
import io.mpos.accessories.components.interaction.moto.MotoType;
import io.mpos.shared.transactions.DefaultAvsDetails;

public class PaymentDetailsManualInputWrapper {

    private final DefaultPaymentDetails wrappedDetails;

    /**
     * The getters cast whatever is stored under these keys, so another type stored there makes
     * them throw ClassCastException.
     */
    public static final String KEY_CARD_DATA = "card_data_payment_details_wrapper";
    public static final String KEY_AVS_DATA = "avs_data_details_wrapper_scheme";
    public PaymentDetailsManualInputWrapper(final DefaultPaymentDetails wrappedDetails) {
        this.wrappedDetails = wrappedDetails;
    }

    public MotoType getOrderType() {
        return this.wrappedDetails.getMotoType();
    }

    public void setOrderType(final MotoType orderType) {
        this.wrappedDetails.setMotoType(orderType);
    }

    public DefaultCardData getCardData() {
        return (DefaultCardData) wrappedDetails.getData().get(KEY_CARD_DATA);
    }

    public void setCardData(final DefaultCardData cardData) {
        wrappedDetails.getData().put(KEY_CARD_DATA, cardData);
    }

    public DefaultAvsDetails getAvsDetails() {
        return (DefaultAvsDetails) wrappedDetails.getData().get(KEY_AVS_DATA);
    }

    public void setAvsDetails(final DefaultAvsDetails avsDetails) {
        wrappedDetails.getData().put(KEY_AVS_DATA, avsDetails);
    }

    /**
     * Returns null when no card data is set.
     */
    public String getMaskedAccountNumber() {
        DefaultCardData cardData = getCardData();

        return cardData != null ? cardData.getMaskedPan() : null;
    }

    private final static String KEY_SECURITY_CODE = "security_code_card_data_payment_details_wrapper";
    public String getSecurityCode() {
        return (String) wrappedDetails.getData().get(KEY_SECURITY_CODE);
    }

    public void setSecurityCode(final String securityCode) {
        wrappedDetails.getData().put(KEY_SECURITY_CODE, securityCode);
    }

    /**
     * Copies card data, AVS details and security code only when they are non-null, so a partial
     * update never clears existing values; the order type is not merged.
     */
    public void mergeWithPaymentsManualWrapper(final PaymentDetailsManualInputWrapper newPaymentsManualWrapper) {
        if(newPaymentsManualWrapper == null) {
            return;
        }

        if (newPaymentsManualWrapper.getCardData() != null) {
            this.setCardData(newPaymentsManualWrapper.getCardData());
        }

        if (newPaymentsManualWrapper.getAvsDetails() != null) {
            this.setAvsDetails(newPaymentsManualWrapper.getAvsDetails());
        }

        if (newPaymentsManualWrapper.getSecurityCode() != null) {
            this.setSecurityCode(newPaymentsManualWrapper.getSecurityCode());
        }
    }

    /**
     * True only when card data exists and its SRED and KSN are both non-null and non-empty; the
     * null checks come first, so isEmpty is never called on null.
     */
    public boolean isCardDataValid() {
        CardData data = getCardData();

        return data != null && data.getSred() != null && data.getKsn() != null && !data.getSred().isEmpty() && !data.getKsn().isEmpty();
    }
}
