/*
 * Gives typed access to manually entered payment data (order type, card data, AVS details,
 * security code, EBT voucher number and EBT authorization code) kept in a wrapped
 * DefaultPaymentDetails. Apart from the order type, which goes through the MOTO type accessors,
 * each value lives in the details' getData() store under a fixed string key. The wrapper therefore
 * holds no state of its own, and any wrapper over the same details sees the same values. Merging
 * copies non-null fields across, and isCardDataValid checks the stored card data for non-empty
 * SRED and KSN values.
 */
package io.mpos.shared.paymentdetails;

import io.mpos.accessories.components.interaction.CardData;
import io.mpos.accessories.components.interaction.DefaultCardData;
import io.mpos.accessories.components.interaction.moto.MotoType;
import io.mpos.shared.transactions.DefaultAvsDetails;

public class PaymentDetailsManualInputWrapper {

    /**
     * Keys into the details' data store. Changing one leaves values already stored under the old
     * string unreachable. The security code uses PaymentDetailsMagstripeWrapper's key instead of
     * one of these.
     */
    public static final String KEY_CARD_DATA = "card_data_payment_details_wrapper";
    public static final String KEY_AVS_DATA = "avs_data_details_wrapper_scheme";
    public static final String KEY_EBT_VOUCHER_NUMBER = "ebt_voucher_number_wrapper";
    public static final String KEY_EBT_AUTHORIZATION_CODE = "ebt_authorization_code_wrapper";

    private final DefaultPaymentDetails wrappedDetails;

    public PaymentDetailsManualInputWrapper(DefaultPaymentDetails wrappedDetails){
        this.wrappedDetails = wrappedDetails;
    }

    public MotoType getOrderType(){
        return wrappedDetails.getMotoType();
    }

    public void setOrderType(MotoType orderType){
        wrappedDetails.setMotoType(orderType);
    }

    /**
     * Casts whatever is stored under KEY_CARD_DATA. The result is null when the entry is absent,
     * and the cast throws ClassCastException if another type was put there.
     */
    public DefaultCardData getCardData(){
        return (DefaultCardData) wrappedDetails.getData().get(KEY_CARD_DATA);
    }

    public void setCardData(DefaultCardData cardData) {
        wrappedDetails.getData().put(KEY_CARD_DATA, cardData);
    }

    public DefaultAvsDetails getAvsDetails() {
        return (DefaultAvsDetails) wrappedDetails.getData().get(KEY_AVS_DATA);
    }

    public void setAvsDetails(DefaultAvsDetails avsDetails) {
        wrappedDetails.getData().put(KEY_AVS_DATA, avsDetails);
    }

    /**
     * Derived from the stored card data rather than kept separately, so it is null until card data
     * is set.
     */
    public String getMaskedAccountNumber() {
        DefaultCardData cardData = getCardData();
        if(cardData != null) {
            return cardData.getMaskedPan();
        }
        return null;
    }

    /**
     * Shares its key with PaymentDetailsMagstripeWrapper, so a code set through either wrapper is
     * read back by the other for the same details.
     */
    public String getSecurityCode() {
        return (String) wrappedDetails.getData().get(PaymentDetailsMagstripeWrapper.KEY_SECURITY_CODE_CARD_DATA);
    }

    public void setSecurityCode(String securityCode) {
        wrappedDetails.getData().put(PaymentDetailsMagstripeWrapper.KEY_SECURITY_CODE_CARD_DATA, securityCode);
    }

    public String getEbtVoucherNumber() {
        return (String) wrappedDetails.getData().get(KEY_EBT_VOUCHER_NUMBER);
    }

    public void setEbtVoucherNumber(String ebtVoucherNumber) {
        wrappedDetails.getData().put(KEY_EBT_VOUCHER_NUMBER, ebtVoucherNumber);
    }

    public String getEbtAuthorizationCode() {
        return (String) wrappedDetails.getData().get(KEY_EBT_AUTHORIZATION_CODE);
    }

    public void setEbtAuthorizationCode(String ebtAuthorizationCode) {
        wrappedDetails.getData().put(KEY_EBT_AUTHORIZATION_CODE, ebtAuthorizationCode);
    }

    /**
     * Copies each non-null field of original over this one. Null fields never clear what is
     * already stored, card data and AVS details are replaced whole, and the order type is left as
     * it is.
     */
    public void mergeWithPaymentsManualWrapper(PaymentDetailsManualInputWrapper original) {
        if (original == null)
            return;

        if (original.getCardData() != null)
            setCardData(original.getCardData());

        if (original.getAvsDetails() != null)
            setAvsDetails(original.getAvsDetails());

        if (original.getSecurityCode() != null)
            setSecurityCode(original.getSecurityCode());

        if (original.getEbtVoucherNumber() != null) {
            setEbtVoucherNumber(original.getEbtVoucherNumber());
        }

        if (original.getEbtAuthorizationCode() != null) {
            setEbtAuthorizationCode(original.getEbtAuthorizationCode());
        }
    }

    /**
     * True only if card data exists and both its SRED and KSN are non-null and non-empty. The null
     * checks come first, so isEmpty is never called on null. For example, an empty KSN makes the
     * result false.
     */
    public boolean isCardDataValid() {
        CardData cardData = getCardData();
        return cardData != null
                && cardData.getSred() != null
                && cardData.getKsn() != null
                && !cardData.getSred().isEmpty()
                && !cardData.getKsn().isEmpty();
    }

}
