package io.mpos.accessories.components.interaction;

import io.mpos.errors.MposError;

/**
 * Listener for interaction operations that return no value, such as displayText and
 * displayIdleScreen.
 */
public interface GenericInteractionComponentListener {
    /**
     * Callback to inform success of an operation that does not require any additional information.
     */
    void success();

    /**
     * Callback to inform a failure during the operation.
     *
     * @param mposError reason for failure
     */
    void failure(MposError mposError);
}
