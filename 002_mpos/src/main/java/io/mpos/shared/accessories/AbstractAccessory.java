/*
 * Base class for accessories that sits between a CommunicationModule and the rest of the SDK.
 * Incoming bytes pass through onIncomingData into a synchronized buffer, then to every plugin
 * listener, then to the subclass's handleQueuedData, which reads them back with
 * getCurrentQueuedData. Outgoing bytes are logged, passed to the module and then reported to
 * plugin listeners. connect tells plugins before startConnection runs. connectionStateChanged
 * informs the provider, the event bus and, on full disconnect, the plugins. Identity rests only on
 * a random id made for each instance.
 */
package io.mpos.shared.accessories;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryConnectionType;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.AccessoryType;
import io.mpos.logger.Log;
import io.mpos.shared.accessories.debug.AccessoryDataLogger;
import io.mpos.shared.communicationmodules.CommunicationDelegate;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.events.AccessoryConnectionStateChangedEvent;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.provider.AbstractProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractAccessory implements Accessory, CommunicationDelegate {

	private static final String TAG = "AbstractAccessory";
	
	protected AccessoryType mAccessoryType = AccessoryType.UNKNOWN;
	protected AccessoryFamily mAccessoryFamily = AccessoryFamily.UNKNOWN;
	protected AccessoryDetails mAccessoryDetails;
	protected Locale mLocale = LocalizationServer.FALLBACK_DEFAULT;
	/**
	 * Stays -1 until setBatteryLevel is called; nothing here derives it from the battery state.
	 */
	protected int mBatteryLevel = -1;
	protected AccessoryBatteryState mAccessoryBatteryState = AccessoryBatteryState.UNKNOWN;

	/**
	 * equals and hashCode compare only this per-instance random id, so two objects for the same
	 * device are not equal; only the same instance is.
	 */
	private final String mInternalUniqueId = Helper.createRandomUUID();

	/**
	 * Stays null until setProvider is called; connectionStateChanged checks for null before using
	 * it.
	 */
	private AbstractProvider mProvider;
	protected Profiler mProfiler;

	/**
	 * Written by onIncomingData and drained by getCurrentQueuedData, always under a lock on this
	 * buffer, so a write and a drain never interleave.
	 */
	private final ByteArrayOutputStream mReceiveBuffer;
	protected CommunicationModule mCommunicationModule;

	public AbstractAccessory(CommunicationModule communicationModule) {
		mCommunicationModule = communicationModule;
		mReceiveBuffer = new ByteArrayOutputStream();
	}


	/**
	 * The locale goes through setLocale, so the stored value may differ from the argument; the
	 * one-argument constructor keeps FALLBACK_DEFAULT.
	 */
	public AbstractAccessory(CommunicationModule communicationModule, Locale locale) {
		this(communicationModule);
		setLocale(locale);
	}
	
	@Override
	public AccessoryType getType() {
		return mAccessoryType;
	}
	
	@Override
	public AccessoryFamily getFamily() {
		return mAccessoryFamily;	
	}

	@Override
	public void onIncomingData(byte[] data) {
		AccessoryDataLogger.onIncomingData(data);
		// The data logger sees every call, even with null or empty input; such input stops here
		// and reaches neither the buffer, the plugins nor handleQueuedData.
		if (data == null || data.length == 0) {
			return;
		}

		try {
			synchronized (mReceiveBuffer) {
				mReceiveBuffer.write(data);
			}
		} catch (IOException e) {
			Log.e(TAG, "exception queueing incoming data");
		}

		for (AccessoryCommunicationPlugins.CommunicationListener listener : AccessoryCommunicationPlugins.getListeners()) {
			listener.onResponseReceived(this, data);
		}

		// Runs after every non-empty chunk; undrained bytes accumulate, so chunks of 3 then 5
		// bytes give 8 bytes to the next getCurrentQueuedData.
		handleQueuedData();

	}

	/**
	 * Copy and reset happen under one lock, so a concurrent write lands wholly in this result or
	 * in the next one; an empty buffer yields a zero-length array.
	 */
	protected byte[] getCurrentQueuedData() {
		byte[] result;
		synchronized (mReceiveBuffer) {
			result = mReceiveBuffer.toByteArray();
			mReceiveBuffer.reset();
		}
		return result;
	}

	@Override
	public void connectionStateChanged(AccessoryConnectionState newState) {

		// Every state except CONNECTED makes the provider react, and this happens before the bus
		// event is posted.
		if (newState != AccessoryConnectionState.CONNECTED && mProvider != null) {
			mProvider.internalReactToAccessoryDisconnect(this);
		}

		Log.i(TAG, "Accessory changed state to: " + newState);
		AccessoryConnectionStateChangedEvent event = new AccessoryConnectionStateChangedEvent(this, newState);
		BusProvider.getInstance().post(event);

		// Only these two states count as fully disconnected for plugins; other non-connected
		// states reach the provider and the bus but not the plugins.
		if (newState == AccessoryConnectionState.DISCONNECTED || newState == AccessoryConnectionState.CONNECTED_BUT_UNAVAILABLE) {
			internal_notifyFullyDisconnected();
		}
	}

	protected void internal_notifyFullyDisconnected() {
		for (AccessoryCommunicationPlugins.CommunicationListener listener : AccessoryCommunicationPlugins.getListeners()) {
			listener.onDisconnected(this);
		}
	}

	public AccessoryConnectionType getConnectionType() {
		return mCommunicationModule.getConnectionType();
	}

	@Override
	public AccessoryConnectionState getConnectionState() {
		return mCommunicationModule.getConnectionState();
	}

	@Override
	public AccessoryBatteryState getBatteryState() {
		return mAccessoryBatteryState;
	}

	public void setAccessoryBatteryState(AccessoryBatteryState accessoryBatteryState) {
		mAccessoryBatteryState = accessoryBatteryState;
	}

	@Override
	public Locale getLocale() {
		return mLocale;
	}

	public void setLocale(@NotNull Locale locale) {

		mLocale = LocalizationServer.checkAndAssignLocaleWithFallbackToLanguage(locale);

	}

	@Override
	public int getBatteryLevel() {
		return mBatteryLevel;
	}

	public void setBatteryLevel(int batteryLevel) {
		this.mBatteryLevel = batteryLevel;
	}

	@Override
	public AccessoryDetails getAccessoryDetails() {
		return mAccessoryDetails;
	}

	@Override
	public String toString() {
		return "AbstractAccessory{" +
				", mAccessoryType=" + mAccessoryType +
				", mAccessoryFamily=" + mAccessoryFamily +
				", mAccessoryDetails=" + getAccessoryDetails() +
				", mLocale=" + mLocale +
				", mBatteryLevel=" + mBatteryLevel +
				", mAccessoryBatteryState=" + mAccessoryBatteryState +
				", mInternalUniqueId='" + mInternalUniqueId + '\'' +
				'}';
	}

	public void setProvider(AbstractProvider provider) {
		this.mProvider = provider;
	}

	public void setProfiler(Profiler profiler) {
		this.mProfiler = profiler;
	}

	public AbstractProvider getProvider() {
		return mProvider;
	}

	/**
	 * Final, so plugin listeners always hear of the attempt, and they hear of it before
	 * startConnection runs, whatever its outcome.
	 */
	public final void connect(final SuccessFailureListener listener) {
		
		for (AccessoryCommunicationPlugins.CommunicationListener communicationListener : AccessoryCommunicationPlugins.getListeners()) {
			communicationListener.onConnect(this);
		}

		startConnection(listener);

	}

	protected abstract void startConnection(SuccessFailureListener listener);

	public final void disconnect(final SuccessFailureListener listener) {

		endConnection(listener);

	}

	protected abstract void endConnection(SuccessFailureListener listener);

	protected abstract void handleQueuedData();

	public void sendData(byte[] data, boolean applyTimeout) {

		AccessoryDataLogger.logOutgoingData(data, mAccessoryFamily);
		mCommunicationModule.sendData(data, applyTimeout);
		for (AccessoryCommunicationPlugins.CommunicationListener listener : AccessoryCommunicationPlugins.getListeners()) {
			listener.onCommandSent(this, data);
		}
	
	}

	public void sendData(byte[] data) {

		AccessoryDataLogger.logOutgoingData(data, mAccessoryFamily);
		mCommunicationModule.sendData(data);
		for (AccessoryCommunicationPlugins.CommunicationListener listener : AccessoryCommunicationPlugins.getListeners()) {
			listener.onCommandSent(this, data);
		}
	
	}

	/**
	 * Uses the stream logger, which takes no family, and always sends with applyTimeout false;
	 * plugins still see it as a sent command.
	 */
	public void sendDataStream(byte[] data) {

		AccessoryDataLogger.logOutgoingStreamData(data);
		mCommunicationModule.sendData(data, false);
		for (AccessoryCommunicationPlugins.CommunicationListener listener : AccessoryCommunicationPlugins.getListeners()) {
			listener.onCommandSent(this, data);
		}
	
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof AbstractAccessory)) return false;

		AbstractAccessory that = (AbstractAccessory) o;

		if (mInternalUniqueId != null ? !mInternalUniqueId.equals(that.mInternalUniqueId) : that.mInternalUniqueId != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		return mInternalUniqueId != null ? mInternalUniqueId.hashCode() : 0;
	}

}
