/*
 * Display-update support for PIN entry that adds PIN information to the accessory held by
 * DefaultDisplayUpdateSupport and exposes it through PINDisplayUpdateSupport. Equality and hash
 * code here consider only the PIN information, not the accessory or transaction that the base
 * class compares.
 */
package io.mpos.shared.accessories.displayupdate;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.displayupdate.PINDisplayUpdateSupport;
import io.mpos.paymentdetails.PinInformation;

public class DefaultPINDisplayUpdateSupport extends DefaultDisplayUpdateSupport implements PINDisplayUpdateSupport {
	PinInformation mPinInformation;

	public DefaultPINDisplayUpdateSupport( Accessory accessory, PinInformation pinInformation ) {
		super( accessory );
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

		// The double negation yields true when both are null or when the two PIN information
		// objects are equal.
		return !(mPinInformation != null ? !mPinInformation.equals(that.mPinInformation) : that.mPinInformation != null);

	}

	@Override
	public int hashCode() {
		// Matches equals by hashing only the PIN information, with null giving 0.
		return mPinInformation != null ? mPinInformation.hashCode() : 0;
	}

	@Override
	public PinInformation getPinInformation() {
		return mPinInformation;
	}
}
