/*
 * Lists the kinds of action; SIGNATURE is the only constant defined.
 */
package io.sydatra.payserver.bridge.model.message.action;

public enum ActionType {
    SIGNATURE
}
