/*
 * Supplies the transaction information for a contactless status display update. The stored
 * information is passed on only when the accessory's payment features include NO_LIGHTS_DISPLAY;
 * otherwise the shared INDICATOR_DISABLED value is returned.
 */
package io.mpos.shared.accessories.displayupdate;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.core.common.obfuscated.DefaultTransactionInformation;
import io.mpos.transactionprovider.TransactionInformation;

public class DefaultContactlessStatusDisplayUpdateSupport extends DefaultDisplayUpdateSupport {

	/**
	 * Fixed at construction. toString prints it even in the case where getTransactionInformation
	 * returns INDICATOR_DISABLED instead.
	 */
	private final TransactionInformation transactionInformation;

	public DefaultContactlessStatusDisplayUpdateSupport(PaymentAccessory accessory, TransactionInformation transactionInformation) {
		super(accessory);
		this.transactionInformation = transactionInformation;
	}

	@Override
	public TransactionInformation getTransactionInformation() {
		return needsLightsDisplay() ? transactionInformation : DefaultTransactionInformation.INDICATOR_DISABLED;
	}

	@Override
	public String toString() {
		return "DefaultContactlessStatusDisplayUpdateSupport{" +
				"transactionInformation=" + transactionInformation +
				'}';
	}
}
