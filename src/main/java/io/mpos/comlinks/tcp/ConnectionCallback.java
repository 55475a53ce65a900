package io.mpos.comlinks.tcp;

import io.mpos.errors.MposError;

/**
 * Connection callbacks.
 */
public interface ConnectionCallback {
    /**
     * Called when a connection has been established.
     *
     * @param address address of the device that is now connected to.
     */
    void onConnected(String address);

    /**
     * Called when the connection to the device was lost and is being re-established, so it can't communicate.
     *
     * @param address address of the device that was connected to.
     */
    void onConnectedButUnavailable(String address);

    /**
     * Called when the connection has been closed.
     *
     * @param address address of the device that was connected to.
     */
    void onDisconnected(final String address);

    /**
     * Called when data has been received from the device that is connected to.
     *
     * @param data raw data
     */
    void onIncomingData(final byte[] data);

    /**
     * Called when an error occurs.
     *
     * @param error error
     */
    void onError(MposError error);
}
