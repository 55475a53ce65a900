/*
 * Base class for an accessory that sits between a communication module and the provider. Incoming
 * bytes are appended to a synchronized receive buffer and reported to the registered communication
 * plugin listeners. They are then handed to the subclass through handleQueuedData, which drains
 * the buffer with getCurrentQueuedData. Outgoing data is logged, sent through the module and then
 * reported to the same listeners. Connection changes inform the provider, post an event on the bus
 * and, once fully disconnected, notify the plugins. Identity rests only on a random id generated
 * per instance, not on type or details.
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

public abstract class AbstractAccessory implements Accessory, CommunicationDelegate {

    private static final String TAG = "AbstractAccessory";

    public AccessoryType mAccessoryType = AccessoryType.UNKNOWN;
    protected AccessoryFamily mAccessoryFamily = AccessoryFamily.UNKNOWN;
    public AccessoryDetails mAccessoryDetails;
    protected Locale mLocale = LocalizationServer.FALLBACK_DEFAULT;
    /**
     * Stays -1 until setBatteryLevel is called.
     */
    protected int mBatteryLevel = -1;
    protected AccessoryBatteryState mAccessoryBatteryState = AccessoryBatteryState.UNKNOWN;
    /**
     * Generated once at construction; equals, hashCode and toString all use it.
     */
    private final String mInternalUniqueId = Helper.createRandomUUID();
    private AbstractProvider mProvider;
    protected Profiler mProfiler;

    /**
     * Every access synchronizes on the buffer itself, so an append in onIncomingData and a drain
     * in getCurrentQueuedData cannot interleave.
     */
    private final ByteArrayOutputStream mReceiveBuffer;

    protected CommunicationModule mCommunicationModule;

    public AbstractAccessory(final CommunicationModule communicationModule) {
        mCommunicationModule = communicationModule;
        mReceiveBuffer = new ByteArrayOutputStream();
    }

    /**
     * The locale goes through setLocale so the LocalizationServer check and language fallback
     * apply instead of storing the argument as given.
     */
    public AbstractAccessory(final CommunicationModule communicationModule, Locale locale) {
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
    public void onIncomingData(final byte[] data) {
        // Logging happens before the empty check, so null or empty input is still logged but
        // neither buffered nor passed to listeners or the subclass.
        AccessoryDataLogger.onIncomingData(data);

        if (data == null || data.length == 0) {
            return;
        }

        try {
            synchronized (mReceiveBuffer) {
                mReceiveBuffer.write(data);
            }
        } catch (IOException e) {
            // A failed write is only logged; listeners and handleQueuedData still run with the
            // buffer as it stands.
            Log.e(TAG, "exception queueing incoming data");
        }

        // Listeners receive only this chunk, not the accumulated buffer.
        for (AccessoryCommunicationPlugins.CommunicationListener communicationListener : AccessoryCommunicationPlugins.getListeners()) {
            communicationListener.onResponseReceived(this, data);
        }

        // The subclass decides how much of the accumulated data to consume and when to drain it.
        handleQueuedData();
    }

    /**
     * Copies and empties the buffer in one synchronized step, so a concurrent chunk lands in
     * either this result or the next, never in both or neither. For example, chunks of 3 and 5
     * bytes yield one 8-byte array, and the next call returns an empty array until more data
     * arrives.
     */
    protected byte[] getCurrentQueuedData() {
        synchronized (mReceiveBuffer) {
            byte[] queuedData = mReceiveBuffer.toByteArray();
            mReceiveBuffer.reset();
            return queuedData;
        }
    }

    @Override
    public void connectionStateChanged(final AccessoryConnectionState accessoryConnectionState) {
        // Any state other than CONNECTED tells the provider, if one is set, to react to a
        // disconnect, and this happens before the event is posted.
        if (accessoryConnectionState != AccessoryConnectionState.CONNECTED) {
            if (mProvider != null) {
                mProvider.internalReactToAccessoryDisconnect(this);
            }
        }

        Log.i(TAG, "Accessory changed state to: " + accessoryConnectionState);

        AccessoryConnectionStateChangedEvent event = new AccessoryConnectionStateChangedEvent(this, accessoryConnectionState);
        BusProvider.getInstance().post(event);

        // Only these two states count as fully disconnected and reach the plugins' onDisconnected;
        // other non-connected states reach the provider but not the plugins.
        if (accessoryConnectionState == AccessoryConnectionState.DISCONNECTED || accessoryConnectionState == AccessoryConnectionState.CONNECTED_BUT_UNAVAILABLE) {
            internal_notifyFullyDisconnected();
        }
    }

    protected void internal_notifyFullyDisconnected() {
        for (AccessoryCommunicationPlugins.CommunicationListener communicationListener : AccessoryCommunicationPlugins.getListeners()) {
            communicationListener.onDisconnected(this);
        }
    }

    @Override
    public AccessoryConnectionType getConnectionType() {
        // Read from the module on each call rather than cached.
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

    /**
     * Not tied to mBatteryLevel; each value is set separately.
     */
    public void setAccessoryBatteryState(AccessoryBatteryState accessoryBatteryState) {
        mAccessoryBatteryState = accessoryBatteryState;
    }

    @Override
    public Locale getLocale() {
        return mLocale;
    }

    @Override
    public void setLocale(final Locale locale) {
        mLocale = LocalizationServer.checkAndAssignLocaleWithFallbackToLanguage(locale);
    }

    @Override
    public int getBatteryLevel() {
        return mBatteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        mBatteryLevel = batteryLevel;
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
        mProvider = provider;
    }

    public void setProfiler(Profiler profiler) {
        this.mProfiler = profiler;
    }

    public AbstractProvider getProvider() {
        return mProvider;
    }

    /**
     * Notifies the registered {@link io.mpos.shared.accessories.AccessoryCommunicationPlugins.CommunicationListener}s
     * of the connect and then starts the connection to the device.
     */
    public final void connect(final SuccessFailureListener listener) {
        for (AccessoryCommunicationPlugins.CommunicationListener communicationListener : AccessoryCommunicationPlugins.getListeners()) {
            communicationListener.onConnect(this);
        }
        startConnection(listener);
    }

    /**
     * Implemented by subclasses to start the connection; called after the communication
     * listeners were notified of the connect.
     */
    protected abstract void startConnection(SuccessFailureListener listener);

    /**
     * Ends the connection to the device via {@link #endConnection(SuccessFailureListener)}.
     */
    public final void disconnect(final SuccessFailureListener listener) {
        endConnection(listener);
    }

    /**
     * Implemented by subclasses to end the connection to the device.
     */
    protected abstract void endConnection(final SuccessFailureListener listener);

    protected abstract void handleQueuedData();

    /**
     * Listeners are told only after the module's sendData returns, so an exception from the send
     * skips the notification.
     */
    public void sendData(byte[] data, boolean applyTimeout) {
        AccessoryDataLogger.logOutgoingData(data, mAccessoryFamily);

        mCommunicationModule.sendData(data, applyTimeout);

        for (AccessoryCommunicationPlugins.CommunicationListener listener : AccessoryCommunicationPlugins.getListeners()) {
            listener.onCommandSent(this, data);
        }
    }

    /**
     * Leaves the timeout choice to the module's single-argument sendData.
     */
    public void sendData(byte[] data) {
        AccessoryDataLogger.logOutgoingData(data, mAccessoryFamily);

        mCommunicationModule.sendData(data);

        for (AccessoryCommunicationPlugins.CommunicationListener listener : AccessoryCommunicationPlugins.getListeners()) {
            listener.onCommandSent(this, data);
        }
    }

    public void sendDataStream(byte[] data) {
        // Stream data uses its own logging call, without the accessory family.
        AccessoryDataLogger.logOutgoingStreamData(data);

        mCommunicationModule.sendData(data, false); // do not change this to the other sendData, the flag needs to stay false

        for (AccessoryCommunicationPlugins.CommunicationListener listener : AccessoryCommunicationPlugins.getListeners()) {
            listener.onCommandSent(this, data);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because of instanceof, accessories of different subclasses are compared by id alone.
        if (!(o instanceof AbstractAccessory)) return false;

        AbstractAccessory that = (AbstractAccessory) o;

        if (mInternalUniqueId != null ? !mInternalUniqueId.equals(that.mInternalUniqueId) : that.mInternalUniqueId != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same id as equals, so equal accessories hash alike.
        return mInternalUniqueId != null ? mInternalUniqueId.hashCode() : 0;
    }
}
