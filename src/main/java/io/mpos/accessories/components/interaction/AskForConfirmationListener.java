/*
 * Reports the pressed ConfirmationKey or an abort; errors arrive through ErrorListener.
 */
package io.mpos.accessories.components.interaction;

import io.mpos.accessories.components.ErrorListener;

public interface AskForConfirmationListener extends ErrorListener {

    void success(ConfirmationKey key);

    void aborted();
}
