package io.mpos.comlinks.tcp.io;

import io.mpos.comlinks.tcp.io.state.ConnectionState;
import io.mpos.errors.MposError;

/**
 * Receives state changes, incoming bytes and errors of a TcpIo.
 */
public interface TcpIoListener {
    void onStateChanged(ConnectionState state);

    void onIncomingData(byte[] data);

    void onError(MposError error);
}
