/*
 * Adapts the CommunicationModule calls to a TcpDoctor: connect, disconnect and sendData are passed
 * to the doctor, and the doctor answers through the ConnectionCallback methods, which update the
 * connection state and forward incoming bytes to the delegate. The listeners of a pending connect
 * or disconnect are held until the matching callback arrives. They are read and cleared under the
 * object's lock, so each is answered at most once. A connect listener is answered by the first
 * onConnected or onError; a disconnect listener by the next onDisconnected.
 */
package io.mpos.comlinks.tcp;

import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryConnectionType;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.comlinks.tcp.doctors.DefaultTcpDoctor;
import io.mpos.comlinks.tcp.doctors.TcpDoctor;
import io.mpos.comlinks.tcp.io.DefaultTcpIo;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.communicationmodules.CommunicationDelegate;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

/**
 * Communication module for an accessory reached over TCP (the parameters' remote and port). The
 * link is run by a DefaultTcpDoctor over a DefaultTcpIo, which reconnects by itself when the
 * connection is lost; incoming bytes and state changes go to the delegate.
 */
public class TcpCommunicationModule extends CommunicationModule implements ConnectionCallback {
    private static final String TAG = "TcpCommunicationModule";

    /**
     * Built in the constructor with this module as its callback, for the one remote and port of
     * the parameters.
     */
    private final TcpDoctor tcpDoctor;

    /**
     * Each holds the listener of a call still waiting for its callback, or null when none is
     * pending.
     */
    private SuccessFailureListener connectListener;
    private SuccessFailureListener disconnectListener;

    public TcpCommunicationModule(AccessoryParameters accessoryParameters) {
        super(accessoryParameters);
        mConnectionType = AccessoryConnectionType.TCP;
        tcpDoctor = new DefaultTcpDoctor(new DefaultTcpIo(accessoryParameters.getTcpRemote(), accessoryParameters.getTcpPort()), this);
    }

    @Override
    public void connect(CommunicationDelegate delegate, SuccessFailureListener listener) {
        setCommunicationDelegate(delegate);
        // A later connect replaces a listener still pending; only the latest one is answered.
        synchronized (this) {
            connectListener = listener;
        }
        tcpDoctor.connect();
    }

    @Override
    public void disconnect(SuccessFailureListener listener) {
        synchronized (this) {
            disconnectListener = listener;
        }
        // The listener is answered from onDisconnected, not here.
        tcpDoctor.disconnect();
    }

    @Override
    public void sendData(byte[] data) {
        // There is no state check here; the data goes to the doctor in any state.
        tcpDoctor.writeData(data);
    }

    //region Callbacks from TcpDoctor
    @Override
    public void onConnected(String address) {
        Log.i(TAG, "connected to " + address);
        setConnectionState(AccessoryConnectionState.CONNECTED);
        // After a reconnect the listener was already taken, so only the state changes and nobody
        // is called.
        SuccessFailureListener listener = takeConnectListener();
        if (listener != null) {
            listener.onSuccess(null);
        }
    }

    @Override
    public void onConnectedButUnavailable(String address) {
        Log.i(TAG, "connection to " + address + " lost, reconnecting");
        // A pending connect listener is left in place; it still waits for onConnected or onError.
        setConnectionState(AccessoryConnectionState.CONNECTED_BUT_UNAVAILABLE);
    }

    @Override
    public void onDisconnected(String address) {
        Log.i(TAG, "disconnected from " + address);
        setConnectionState(AccessoryConnectionState.DISCONNECTED);
        SuccessFailureListener listener;
        // Read and cleared together under the lock, as in takeConnectListener, so the listener is
        // answered at most once.
        synchronized (this) {
            listener = disconnectListener;
            disconnectListener = null;
        }
        if (listener != null) {
            listener.onSuccess(null);
        }
    }

    @Override
    public void onIncomingData(byte[] data) {
        // Until connect has set a delegate, incoming bytes are dropped.
        if (mDelegate != null) {
            mDelegate.onIncomingData(data);
        }
    }

    @Override
    public void onError(MposError error) {
        Log.w(TAG, "link error: " + error);
        // An error while connecting fails the connect; later errors only get logged, the link
        // reports a lost connection through the state callbacks.
        SuccessFailureListener listener = takeConnectListener();
        if (listener != null) {
            listener.onFailure(error);
        }
    }
    //endregion

    private synchronized SuccessFailureListener takeConnectListener() {
        // Because reading and clearing happen under one lock, a racing onConnected and onError
        // cannot both answer the same listener.
        SuccessFailureListener listener = connectListener;
        connectListener = null;
        return listener;
    }
}
