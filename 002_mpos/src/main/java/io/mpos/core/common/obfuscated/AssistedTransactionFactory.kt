/*
 * Lets Dagger build an AssistedTransaction from caller-supplied Args plus its injected
 * dependencies.
 */
package io.mpos.core.common.obfuscated

import dagger.assisted.AssistedFactory

@AssistedFactory
interface AssistedTransactionFactory {
    fun create(args: AssistedTransaction.Args): AssistedTransaction
}
