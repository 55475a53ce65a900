/*
 * Chooses the account-processor implementation once, when the object is constructed, based on the
 * provider mode. Kotlin class delegation then forwards every AbstractAccountProcessor call to that
 * instance.
 */
package io.mpos.shared.processors

import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import io.mpos.core.common.obfuscated.MockAccountProcessor
import io.mpos.core.common.obfuscated.ProviderFactory
import io.mpos.provider.ProviderMode

class AccountProcessor @AssistedInject internal constructor(
    @Assisted providerMode: ProviderMode,
    sydatraAccountProcessorFactory: ProviderFactory
) : AbstractAccountProcessor by when (providerMode) {
    /**
     * MOCK gets a local mock processor. Every other mode is built by the injected factory.
     */
    ProviderMode.MOCK -> MockAccountProcessor()
    else -> sydatraAccountProcessorFactory.create(providerMode)
}
