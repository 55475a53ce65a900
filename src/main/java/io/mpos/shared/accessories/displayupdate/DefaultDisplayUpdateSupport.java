/*
 * Base display-update support that holds an accessory and a transaction, and answers with
 * indicator information derived from the accessory's payment features. getTransactionInformation
 * relies on needsLightsDisplay, which subclasses also use to decide what to return. Equality and
 * hash code are value-based over both fields.
 */
package io.mpos.shared.accessories.displayupdate;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.displayupdate.DisplayUpdateSupport;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.accessories.payment.PaymentAccessoryFeatures;
import io.mpos.core.common.obfuscated.DefaultTransactionInformation;
import io.mpos.transactionprovider.TransactionInformation;
import io.mpos.transactions.Transaction;

public class DefaultDisplayUpdateSupport implements DisplayUpdateSupport {
	Accessory mAccessory;
	Transaction mTransaction;

	public DefaultDisplayUpdateSupport( Accessory accessory ) {
		mAccessory = accessory;
	}

	@Override
	public Accessory getAccessory() {
		return mAccessory;
	}

	@Override
	public TransactionInformation getTransactionInformation() {
		// With NO_LIGHTS_DISPLAY present the result is INDICATOR_OFF, otherwise
		// INDICATOR_DISABLED.
		return needsLightsDisplay() ? DefaultTransactionInformation.INDICATOR_OFF : DefaultTransactionInformation.INDICATOR_DISABLED;
	}

	/**
	 * True when the accessory's feature set contains NO_LIGHTS_DISPLAY. The cast requires the
	 * accessory to be a PaymentAccessory or a ClassCastException is thrown, and a null accessory
	 * throws NullPointerException on the feature lookup.
	 */
	boolean needsLightsDisplay() {
		return ((PaymentAccessory)mAccessory).getPaymentAccessoryFeatures().contains(PaymentAccessoryFeatures.NO_LIGHTS_DISPLAY);
	}

	@Override
	public boolean equals( Object o ) {
		if ( this == o ) {
			return true;
		}
		if ( !( o instanceof DefaultDisplayUpdateSupport ) ) {
			return false;
		}

		DefaultDisplayUpdateSupport that = (DefaultDisplayUpdateSupport) o;

		// Fields are compared null-safely: two nulls match, and one null against a non-null value
		// does not.
		if ( mAccessory != null ? !mAccessory.equals( that.mAccessory ) : that.mAccessory != null ) {
			return false;
		}
		if ( mTransaction != null ? !mTransaction.equals( that.mTransaction ) : that.mTransaction != null ) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		int result = mAccessory != null ? mAccessory.hashCode() : 0;
		// Hashes exactly the fields that equals compares, with null counting as 0, so equal
		// objects give equal hash codes.
		result = 31 * result + ( mTransaction != null ? mTransaction.hashCode() : 0 );
		return result;
	}

}
