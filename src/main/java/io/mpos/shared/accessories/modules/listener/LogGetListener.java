package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;

/**
 * Receives the accessory's log as text, or the error.
 */
public interface LogGetListener {
    void success(Accessory accessory, String log);

    void failure(Accessory accessory, MposError error);
}
