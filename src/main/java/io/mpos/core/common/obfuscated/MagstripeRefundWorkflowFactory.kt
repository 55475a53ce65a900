/*
 * Dagger assisted factory building a MagstripeRefundWorkflow from a runtime
 * MagstripeWrapperProvider.
 */
package io.mpos.core.common.obfuscated

import dagger.assisted.AssistedFactory

@AssistedFactory
interface MagstripeRefundWorkflowFactory {
    fun create(wrapperProvider: MagstripeRefundWorkflow.MagstripeWrapperProvider): MagstripeRefundWorkflow
}
