/*
 * Extends ResultCallback with an abort notification carrying the reporting handler and the abort
 * reason.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.components.interaction.AbortReason;

public interface AbortableCallback<T> extends ResultCallback<T> {

    void onAborted(VipaStepHandler caller, AbortReason abortReason);
}
