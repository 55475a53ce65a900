/*
 * Adapts a TcpIo to a ConnectionCallback. On connect it registers itself as the I/O listener, and
 * it passes writes and disconnects straight through. It turns I/O state changes, data and errors
 * into callback calls, tagged with the address read from the I/O when this object was built.
 */
package io.mpos.comlinks.tcp.doctors;

import io.mpos.comlinks.tcp.ConnectionCallback;
import io.mpos.comlinks.tcp.io.TcpIo;
import io.mpos.comlinks.tcp.io.TcpIoListener;
import io.mpos.comlinks.tcp.io.state.ConnectionState;
import io.mpos.errors.MposError;

/**
 * Default implementation of TcpDoctor.
 */
public class DefaultTcpDoctor implements TcpDoctor, TcpIoListener {
    private TcpIo tcpIo;
    private String address;

    private ConnectionCallback callback;

    public DefaultTcpDoctor(TcpIo tcpIo, ConnectionCallback callback) {
        this.tcpIo = tcpIo;
        this.address = tcpIo.getAddress();

        this.callback = callback;
    }

    @Override
    public void connect() {
        // The listener is set before connecting so that state changes raised during connect()
        // already reach this doctor.
        tcpIo.setListener(this);
        tcpIo.connect();
    }

    @Override
    public void writeData(byte[] data) {
        tcpIo.write(data);
    }

    @Override
    public void disconnect() {
        // Disconnecting before the listener reset lets the DISCONNECTED state still arrive as
        // onDisconnected.
        tcpIo.disconnect();
        tcpIo.resetListener();
    }

    //region Callbacks from TcpIo
    @Override
    public void onStateChanged(ConnectionState state) {
        // Any other state the I/O raises, such as CONNECTING or DISCONNECTING, produces no
        // callback.
        switch (state) {
            case CONNECTED:
                callback.onConnected(address);
                break;
            case CONNECTED_UNAVAILABLE:
                callback.onConnectedButUnavailable(address);
                break;
            case DISCONNECTED:
                callback.onDisconnected(address);
                break;
        }
    }

    @Override
    public void onIncomingData(byte[] data) {
        callback.onIncomingData(data);
    }

    @Override
    public void onError(MposError error) {
        callback.onError(error);
    }
    //endregion
}
