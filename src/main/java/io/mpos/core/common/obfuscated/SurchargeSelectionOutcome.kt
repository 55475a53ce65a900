/*
 * Models how a surcharge selection ends as a sealed hierarchy, so a when over an outcome can be
 * exhaustive; only Failed carries an error besides the transaction.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.transactions.BaseTransaction

/**
 * How the cardholder's surcharge selection ended, as reported by the interaction module's
 * SurchargeSelectionRequestListener.
 */
internal sealed class SurchargeSelectionOutcome {
    /**
     * Abstract, so every outcome exposes its transaction the same way.
     */
    abstract val transaction: BaseTransaction

    data class Selected(override val transaction: BaseTransaction) : SurchargeSelectionOutcome()

    data class TimedOut(override val transaction: BaseTransaction) : SurchargeSelectionOutcome()

    data class Aborted(override val transaction: BaseTransaction) : SurchargeSelectionOutcome()

    data class Failed(
        override val transaction: BaseTransaction,
        val error: MposError,
    ) : SurchargeSelectionOutcome()
}
