package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.events.AccessoryInteractionUpdateEvent;

/**
 * This {@link AccessoryInteractionUpdateEventListener} is used to receive update data from an ongoing interaction with the user. These interactions
 * typically require the user to provide some input, which is why the update will notify when the user has provided an input or entered a
 * state that requires one.
 *
 */
public interface AccessoryInteractionUpdateEventListener {

    /**
     * The interaction has finished successfully, no failure has occurred.
     *
     * @param source the source of the event
     */
    void success(Accessory source);

    /**
     * The interaction has finished, but a failure occurred.
     *
     * @param source the source of the event
     * @param mposError the error reason
     */
    void failure(Accessory source, MposError mposError);

    /**
     * This update is delivered whenever there is an event occurring that requires the merchant to process an input.
     *
     * @param source the source of the event
     * @param event the event that has occurred
     * @param secondsLeft in case the {@link AccessoryInteractionUpdateEvent} is an interactive timer, how much time the user has left
     */
    void update(Accessory source, AccessoryInteractionUpdateEvent event, int secondsLeft);
}
