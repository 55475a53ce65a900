package io.mpos.comlinks.tcp.io.socket;

import io.mpos.errors.MposError;

/**
 * Receives what a ReadThread sees on a connected socket.
 */
public interface IoListener {
    void onIncomingData(byte[] data);

    void onReadError(MposError error);

    /**
     * The peer closed the connection or the socket failed while it was not cancelled.
     */
    void onConnectionLost();
}
