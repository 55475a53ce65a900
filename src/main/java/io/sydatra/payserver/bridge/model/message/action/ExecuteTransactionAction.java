/*
 * Mutable holder for one ActionType, which stays null until setType is called.
 */
package io.sydatra.payserver.bridge.model.message.action;

public class ExecuteTransactionAction {
    private ActionType type;

    public ActionType getType() {
        return type;
    }

    public void setType(ActionType type) {
        this.type = type;
    }
}
