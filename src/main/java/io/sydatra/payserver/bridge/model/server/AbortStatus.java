/*
 * The three possible answers to a request to abort.
 */
package io.sydatra.payserver.bridge.model.server;

public enum AbortStatus {
    NOTHING_TO_ABORT,
    CANNOT_BE_ABORTED,
    OK,
}
