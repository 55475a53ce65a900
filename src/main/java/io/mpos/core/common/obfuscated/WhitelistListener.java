/*
 * Callback pair delivering the set of whitelisted accessories together with a
 * ProcessingOptionsContainer, or the MposError that prevented it.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.WhitelistAccessory;

import java.util.Set;

public interface WhitelistListener {

    public void onWhitelist(Set<WhitelistAccessory> whitelist, ProcessingOptionsContainer processingOptionsContainer);

    public void onError(MposError error);
}
