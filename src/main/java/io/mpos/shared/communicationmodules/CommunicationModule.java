package io.mpos.shared.communicationmodules;

import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryConnectionType;
import io.mpos.accessories.parameters.AccessoryParameters;

/**
 * Must distinguish between connect and connected: connection might succeed or not.
 * In any case, the caller should be notified on the call result.
 * Then, when the asynchronous connection has succeeded, connection can be actively used by the accessory.
 */
public abstract class CommunicationModule {

    /**
     * Both start as UNKNOWN until a subclass sets them.
     */
    protected AccessoryConnectionState mConnectionState = AccessoryConnectionState.UNKNOWN;
    protected AccessoryConnectionType mConnectionType = AccessoryConnectionType.UNKNOWN;
    protected AccessoryParameters mAccessoryParameters;
    /**
     * May be null; state changes are then stored but reported to no one.
     */
    protected CommunicationDelegate mDelegate;

    public CommunicationModule(AccessoryParameters accessoryOptions) {
        mAccessoryParameters = accessoryOptions;
    }

    abstract public void connect(CommunicationDelegate delegate, SuccessFailureListener listener);
    abstract public void disconnect(SuccessFailureListener listener);
    abstract public void sendData(byte[] data);
    /**
     * The default ignores applyTimeout; subclasses that support a timeout must override this.
     */
    public void sendData(byte[] data, boolean applyTimeout) { sendData(data); }

    /**
     * Hook with no default behaviour, meant to be called once accessory setup finishes.
     */
    public void accessorySetupCompleted() {}

    public AccessoryConnectionState getConnectionState() {
        return mConnectionState;
    }

    public AccessoryConnectionType getConnectionType() {
        return mConnectionType;
    }

    /**
     * The state is stored before the delegate is told, so a delegate that reads
     * getConnectionState() sees the new value.
     */
    protected void setConnectionState(AccessoryConnectionState connectionState) {
        mConnectionState = connectionState;
        if (mDelegate != null) {
            mDelegate.connectionStateChanged(connectionState);
        }
    }

    public AccessoryParameters getAccessoryParameters() {
        return mAccessoryParameters;
    }

    protected void setCommunicationDelegate(CommunicationDelegate delegate) {
        this.mDelegate = delegate;
    }
}
