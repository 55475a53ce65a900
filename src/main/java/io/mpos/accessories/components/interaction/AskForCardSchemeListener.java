/*
 * Package-private callback that gets a chosen scheme index, an abort reason, or a failure.
 */
package io.mpos.accessories.components.interaction;

import io.mpos.errors.MposError;

interface AskForCardSchemeListener {

    void success(int schemeIndex);

    void aborted(AbortReason reason);

    void failure(MposError cause);

}
