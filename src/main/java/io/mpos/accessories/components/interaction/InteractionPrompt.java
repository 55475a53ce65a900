/*
 * Identifies the prompt texts for number entry; EMPTY is the auxiliary default that the number
 * builder assigns.
 */
package io.mpos.accessories.components.interaction;

public enum InteractionPrompt {
	EMPTY,
	AMOUNT,
	ENTER_TIP,
    ENTER_MOBILE_NUMBER,
    ENTER_TABLE_NUMBER,
	ENTER_AMOUNT,
	ENTER_TOTAL_AMOUNT,
	ENTER_ZIPCODE,
	ENTER_STREET,
    ENTER_EAN,
	ENTER_EBT_VOUCHER_NUMBER,
	ENTER_EBT_AUTHORIZATION_CODE;
}
