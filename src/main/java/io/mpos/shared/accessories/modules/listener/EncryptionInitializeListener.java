package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;

import java.util.Map;

/**
 * Receives the tags the accessory returns when encryption is initialized, or the error.
 */
public interface EncryptionInitializeListener {
    void success(Accessory accessory, Map<String, Object> accessoryTags);

    void failure(Accessory accessory, MposError error);
}
