package io.mpos.comlinks.tcp.io.socket;

import io.mpos.errors.MposError;

import java.net.Socket;

/**
 * Receives the outcome of a ConnectThread: the connected socket, or the error.
 */
public interface SocketListener {
    void onSocketConnected(Socket socket);

    void onError(MposError error);
}
