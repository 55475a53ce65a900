package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.shared.accessories.modules.InteractionResult;

/**
 * Receives the answer to a confirmation request.
 */
public interface InteractionConfirmationListener {
    void success(Accessory accessory, InteractionResult result);
}
