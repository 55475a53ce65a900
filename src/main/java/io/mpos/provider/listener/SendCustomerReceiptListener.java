/*
 * Reports whether sending a customer receipt succeeded, keyed by the receipt identifier string.
 */
package io.mpos.provider.listener;

import io.mpos.errors.MposError;

public interface SendCustomerReceiptListener extends MposListener {
	void onCustomerReceiptSendSuccess(String customerReceiptIdentifier);
	
	void onCustomerReceiptSendFailure(String customerReceiptIdentifier, MposError error);
}
