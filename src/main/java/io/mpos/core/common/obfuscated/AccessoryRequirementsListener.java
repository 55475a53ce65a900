/*
 * Callback pair delivering an accessory's list of whitelist requirements, or the error that
 * prevented it.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;

import java.util.List;

public interface AccessoryRequirementsListener {

    public void onRequirements(List<WhitelistAccessoryRequirement> requirements);

    public void onError(MposError error);
}
