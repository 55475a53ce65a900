/*
 * Delivers the entered number as text, an abort with its reason, or a skip.
 */
package io.mpos.accessories.components.interaction;

import io.mpos.accessories.components.ErrorListener;

public interface AskForNumberListener extends ErrorListener {
    void success(String number);

    void aborted(AbortReason reason);

    void skip();
}
