package io.mpos.accessories.components.interaction;

/**
 * These enum indicates the type of the card data that is
 * being requested to the user.
 */
public enum CardDataPrompt {
    /**
     * The card number.
     */
    CARD_NUMBER,
    /**
     * The expiry date.
     */
    EXPIRY_DATE,
    /**
     * The card’s security code (CVV2, CVC2, etc.).
     */
    CVV,
    /**
     * The EBT voucher number information.
     */
    EBT_VOUCHER_NUMBER,
    /**
     * The EBT voucher authorization code information.
     */
    EBT_AUTHORIZATION_CODE;
}
