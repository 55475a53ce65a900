/*
 * Callback pair receiving an accessory's keys, or the error that prevented getting them.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AccessoryKeys;

public interface AccessoryKeysListener {

    public void onKeys(AccessoryKeys keys);

    public void onError(MposError error);
}
