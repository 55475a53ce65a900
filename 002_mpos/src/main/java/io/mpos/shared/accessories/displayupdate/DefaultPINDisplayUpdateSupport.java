/*
 * Carries PIN information next to the accessory for display updates and adds a getter for it to
 * the base support. Equality and hashing here look only at the PIN information, so two instances
 * with different accessories but equal PIN information are equal.
 */
package io.mpos.shared.accessories.displayupdate;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.displayupdate.PINDisplayUpdateSupport;
import io.mpos.paymentdetails.PinInformation;

public class DefaultPINDisplayUpdateSupport extends DefaultDisplayUpdateSupport implements PINDisplayUpdateSupport {

    PinInformation mPinInformation;

    public DefaultPINDisplayUpdateSupport(Accessory accessory, PinInformation pinInformation) {
        // The accessory is typed Accessory here, so the inherited lights checks work only when a
        // PaymentAccessory is passed; otherwise their cast throws.
        super(accessory);
        mPinInformation = pinInformation;
    }

    @Override
    public Accessory getAccessory() {
        return mAccessory;
    }

    @Override
    public String toString() {
        return "DefaultPINDisplayUpdateSupport{" +
                "mPinInformation=" + mPinInformation +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DefaultPINDisplayUpdateSupport)) return false;

        DefaultPINDisplayUpdateSupport that = (DefaultPINDisplayUpdateSupport) o;

        return mPinInformation != null ? mPinInformation.equals(that.mPinInformation) : that.mPinInformation == null;

    }

    @Override
    public int hashCode() {
        return mPinInformation != null ? mPinInformation.hashCode() : 0;
    }

    @Override
    public PinInformation getPinInformation() {
        return mPinInformation;
    }

}
