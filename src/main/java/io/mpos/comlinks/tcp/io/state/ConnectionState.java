package io.mpos.comlinks.tcp.io.state;

/**
 * States of a TCP link. CONNECTED_UNAVAILABLE: the connection was lost and is being re-established.
 */
public enum ConnectionState {
    IDLE,
    CONNECTING,
    CONNECTED,
    CONNECTED_UNAVAILABLE,
    DISCONNECTING,
    DISCONNECTED
}
