/*
 * Lists connection states, separating a reachable but unusable link from a full connection.
 */
package io.mpos.shared.accessories

enum class AccessoryConnectionState {
    UNKNOWN,
    CONNECTED,
    CONNECTED_BUT_UNAVAILABLE,
    CONFIGURING_COMMUNICATION_LINK,
    DISCONNECTED
}
