/*
 * Supplies display-update data for a contactless status step. It returns the transaction
 * information given at construction or a fixed no-lights value, depending on whether the payment
 * accessory lacks its own lights display.
 */
package io.mpos.shared.accessories.displayupdate;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.core.common.obfuscated.DefaultTransactionInformation;
import io.mpos.transactionprovider.TransactionInformation;

public class DefaultContactlessStatusDisplayUpdateSupport extends DefaultDisplayUpdateSupport {

    private final TransactionInformation transactionInformation;

    public DefaultContactlessStatusDisplayUpdateSupport(PaymentAccessory paymentAccessory, TransactionInformation transactionInformation) {
        super(paymentAccessory);
        this.transactionInformation = transactionInformation;
    }

    @Override
    public TransactionInformation getTransactionInformation() {
        // Only an accessory reporting NO_LIGHTS_DISPLAY gets the stored value; any other accessory
        // gets WITHOUT_LIGHTS.
        return needsLightsDisplay() ? transactionInformation : DefaultTransactionInformation.WITHOUT_LIGHTS;
    }

    @Override
    public String toString() {
        return "DefaultContactlessStatusDisplayUpdateSupport{" +
                "transactionInformation=" + transactionInformation +
                '}';
    }
}
