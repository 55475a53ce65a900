/*
 * Dagger assisted factory creating a SydatraAccountsProcessor for a ProviderMode given per call.
 */
package io.mpos.core.common.obfuscated

import dagger.assisted.AssistedFactory

import io.mpos.provider.ProviderMode

@AssistedFactory
internal interface ProviderFactory {
    fun create(mode: ProviderMode): SydatraAccountsProcessor
}
