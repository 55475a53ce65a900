/*
 * Keeps one TCP link to host:port using two worker threads. A ConnectThread opens the socket and
 * reports back through onSocketConnected; a ReadThread then owns the socket, delivers incoming
 * data and reports a lost connection. A lost connection cancels both threads and starts connecting
 * again, with the state set to CONNECTED_UNAVAILABLE. State changes, data and errors go to a
 * single listener, which ignores them until setListener is called. connect, write,
 * onConnectionLost and handleConnected lock on this instance.
 */
package io.mpos.comlinks.tcp.io;

import io.mpos.comlinks.tcp.io.socket.ConnectThread;
import io.mpos.comlinks.tcp.io.socket.IoListener;
import io.mpos.comlinks.tcp.io.socket.ReadThread;
import io.mpos.comlinks.tcp.io.socket.SocketListener;
import io.mpos.comlinks.tcp.io.state.ConnectionState;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;

import java.net.Socket;

/**
 * Default TCP I/O that reconnects when the connection is lost.
 */
public class DefaultTcpIo implements TcpIo, SocketListener, IoListener {
    private String host;
    private int port;
    private String address;

    private ConnectionState state;
    private ConnectThread connectThread;
    private ReadThread readThread;

    /**
     * Set once a connection has been lost and passed to every later ConnectThread; nothing here
     * sets it back to false.
     */
    private boolean lostConnection;

    private TcpIoListener listener;
    /**
     * Shared no-op listener, so callbacks never need a null check and events after resetListener
     * are dropped.
     */
    private static TcpIoListener NO_OP_LISTENER = new TcpIoListener() {
        @Override
        public void onStateChanged(ConnectionState state) {
        }

        @Override
        public void onIncomingData(byte[] data) {
        }

        @Override
        public void onError(MposError error) {
        }
    };

    public DefaultTcpIo(String host, int port) {
        this.host = host;
        this.port = port;
        // For example, host "reader" and port 9000 give the address "reader:9000".
        this.address = this.host + ":" + this.port;

        state = ConnectionState.IDLE;
        lostConnection = false;

        listener = NO_OP_LISTENER;
    }

    @Override
    public synchronized void connect() {
        // The thread is started before the state becomes CONNECTING, so on the first call
        // startConnecting still sees IDLE.
        startConnecting();
        setState(ConnectionState.CONNECTING);
    }

    public void startConnecting() {
        // A pending connect thread is cancelled here only when the state is CONNECTING; in any
        // other state the field is simply replaced by the new thread below.
        if (state == ConnectionState.CONNECTING) {
            if (connectThread != null) {
                connectThread.cancel();
                connectThread = null;
            }
        }
        if (readThread != null) {
            readThread.cancel();
            readThread = null;
        }
        connectThread = new ConnectThread(host, port, lostConnection, this);
        connectThread.start();
    }

    @Override
    public void disconnect() {
        setState(ConnectionState.DISCONNECTING);
        if (readThread != null) {
            readThread.cancel();
            readThread = null;
        }
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        setState(ConnectionState.DISCONNECTED);
    }

    @Override
    public void write(byte[] data) {
        // Only write while connected
        synchronized (this) {
            // Writes in any other state, including CONNECTED_UNAVAILABLE while reconnecting, are
            // dropped without an error.
            if (state != ConnectionState.CONNECTED) return;
            readThread.write(data);
        }
    }

    @Override
    public void setListener(TcpIoListener listener) {
        this.listener = listener;
    }

    @Override
    public void resetListener() {
        listener = NO_OP_LISTENER;
    }

    @Override
    public String getAddress() {
        return address;
    }

    private void setState(ConnectionState state) {
        this.state = state;
        this.listener.onStateChanged(state);
    }

    //region Callbacks from SocketListener
    @Override
    public void onSocketConnected(Socket socket) {
        // Clearing the field first keeps handleConnected from cancelling the thread that just
        // delivered this socket.
        connectThread = null;
        handleConnected(socket);
    }

    @Override
    public void onError(MposError error) {
        listener.onError(error);
    }
    //endregion

    //region Callbacks from IoListener
    @Override
    public void onIncomingData(byte[] data) {
        listener.onIncomingData(data);
    }

    @Override
    public void onReadError(MposError error) {
        listener.onError(error);
    }
    //endregion

    //region Communication
    @Override
    public synchronized void onConnectionLost() {
        Log.i("DefaultTcpIo", "lost connection to device=" + this.address);
        if (readThread != null) {
            readThread.cancel();
            readThread = null;
        }

        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        // The flag is set before startConnecting so that the new ConnectThread is created with it.
        lostConnection = true;
        startConnecting();
        setState(ConnectionState.CONNECTED_UNAVAILABLE);
    }

    private synchronized void handleConnected(Socket socket) {
        Log.i("DefaultTcpIo", "connected()");

        // Cancel the connect thread if it's running.
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        // Cancel any thread currently running a connection
        if (readThread != null) {
            readThread.cancel();
            readThread = null;
        }

        // Start the thread to manage the connection and perform transmissions
        readThread = new ReadThread(socket, this);
        readThread.start();

        // CONNECTED is announced only after the read thread has started, so the listener can write
        // as soon as it hears it.
        setState(ConnectionState.CONNECTED);
    }
    //endregion
}
