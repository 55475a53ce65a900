package io.mpos.shared.communicationmodules;

import io.mpos.accessories.AccessoryConnectionState;

/**
 * Receives what a CommunicationModule reports: incoming bytes and changes of the connection
 * state.
 */
public interface CommunicationDelegate {
    void onIncomingData(byte[] data);

    void connectionStateChanged(AccessoryConnectionState newState);
}
