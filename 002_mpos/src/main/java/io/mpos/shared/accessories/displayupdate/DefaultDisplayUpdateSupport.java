/*
 * Pairs an accessory with an optional transaction for display updates and derives the lights
 * setting for the display from the accessory's feature set. Equality and hashing are built on the
 * accessory and transaction fields. Both fields are package-private, so subclasses and other code
 * in this package can reach them.
 */
package io.mpos.shared.accessories.displayupdate;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.displayupdate.DisplayUpdateSupport;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.accessories.payment.PaymentAccessoryFeatures;
import io.mpos.core.common.obfuscated.DefaultTransactionInformation;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.transactionprovider.TransactionInformation;

public class DefaultDisplayUpdateSupport implements DisplayUpdateSupport {

    Accessory mAccessory;
    BaseTransaction mTransaction;

    public DefaultDisplayUpdateSupport(Accessory accessory) {
        mAccessory = accessory;
    }

    @Override
    public Accessory getAccessory() {
        return mAccessory;
    }

    @Override
    public TransactionInformation getTransactionInformation() {
        // WITH_LIGHTS when the accessory reports NO_LIGHTS_DISPLAY, otherwise WITHOUT_LIGHTS.
        return needsLightsDisplay() ? DefaultTransactionInformation.WITH_LIGHTS : DefaultTransactionInformation.WITHOUT_LIGHTS;
    }

    // An accessory without its own lights display needs the lights to be displayed for it
    boolean needsLightsDisplay() {
        // The accessory must be a PaymentAccessory, or the cast throws ClassCastException; a null
        // accessory throws NullPointerException.
        return ((PaymentAccessory) mAccessory).getPaymentAccessoryFeatures().contains(PaymentAccessoryFeatures.NO_LIGHTS_DISPLAY);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DefaultDisplayUpdateSupport)) return false;

        DefaultDisplayUpdateSupport that = (DefaultDisplayUpdateSupport) o;

        // Null-safe comparison: two null accessories count as equal, and the transaction then
        // decides the result.
        if (mAccessory != null ? !mAccessory.equals(that.mAccessory) : that.mAccessory != null) return false;
        return mTransaction != null ? mTransaction.equals(that.mTransaction) : that.mTransaction == null;

    }

    @Override
    public int hashCode() {
        int result = mAccessory != null ? mAccessory.hashCode() : 0;
        result = 31 * result + (mTransaction != null ? mTransaction.hashCode() : 0);
        return result;
    }

}
