/*
 * Receives the requirement list built from a backend files response, as getSoftware delivers it,
 * or an MposError.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;

import java.util.List;

public interface WhitelistAccessoryRequirementsCallback {
    void success(List<WhitelistAccessoryRequirement> whitelistAccessoryRequirements);

    void failure(MposError error);
}
