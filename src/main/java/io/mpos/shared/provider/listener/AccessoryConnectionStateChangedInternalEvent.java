/*
 * Carries an accessory connect, disconnect or cancel-connect outcome to an
 * AccessoryConnectionStateListener. The constructors set the direction and the accessory, and the
 * error constructors also set mIsError. setCancelConnect must be called before dispatch to turn
 * the event into a cancel-connect result. dispatch checks the cancel flag first, then connect
 * versus disconnect, then the error flag, and so chooses one of six callbacks.
 */
package io.mpos.shared.provider.listener;

import io.mpos.accessories.Accessory;
import io.mpos.core.common.obfuscated.InternalEvent;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.AccessoryConnectionStateListener;

public class AccessoryConnectionStateChangedInternalEvent extends InternalEvent<AccessoryConnectionStateListener> {

	/**
	 * True means connect and false means disconnect. It is ignored once mIsCancelConnect is set.
	 */
	boolean mIsConnect;
	boolean mIsCancelConnect;

	Accessory mAccessory;

	MposError mError;
	boolean mIsError;

	/**
	 * Connect or disconnect error.
	 */
	public AccessoryConnectionStateChangedInternalEvent(boolean isConnect, Accessory accessory, MposError error) {
		this(isConnect, accessory);
		this.mError = error;
		this.mIsError = true;
	}

	/**
	 * Connect or disconnect success.
	 */
	public AccessoryConnectionStateChangedInternalEvent(boolean isConnect, Accessory accessory) {
		this.mIsConnect = isConnect;
		this.mAccessory = accessory;
	}

	/**
	 * Error without an accessory.
	 */
	public AccessoryConnectionStateChangedInternalEvent(boolean connect, MposError error) {
		// Chains to the error constructor with a null accessory. On the connect path the accessory
		// is not passed on, because onAccessoryConnectFailure takes only the error. The cancel and
		// disconnect failure callbacks would receive null.
		this(connect, null, error);
	}

	public void setCancelConnect(boolean mIsCancelConnect) {
		this.mIsCancelConnect = mIsCancelConnect;
	}

	@Override
	public void dispatch(AccessoryConnectionStateListener accessoryConnectionStateListener) {
		if (mIsCancelConnect) {
			if (mIsError) {
				accessoryConnectionStateListener.onAccessoryCancelConnectFailure(mAccessory, mError);
			} else {
				accessoryConnectionStateListener.onAccessoryCancelConnectSuccess(mAccessory);
			}
		} else {
			if (mIsConnect) {
				if (mIsError) {
					accessoryConnectionStateListener.onAccessoryConnectFailure(mError);
				} else {
					accessoryConnectionStateListener.onAccessoryConnectSuccess(mAccessory);
				}
			} else {
				if (mIsError) {
					accessoryConnectionStateListener.onAccessoryDisconnectFailure(mAccessory, mError);
				} else {
					accessoryConnectionStateListener.onAccessoryDisconnectSuccess(mAccessory);
				}
			}
		}
	}

	@Override
	public String toString() {
		return "AccessoryConnectionStateChangedInternalEvent{" +
				"mIsConnect=" + mIsConnect +
				", mIsCancelConnect=" + mIsCancelConnect +
				", mAccessory=" + mAccessory +
				", mError=" + mError +
				", mIsError=" + mIsError +
				'}';
	}
}
