/*
 * Outcomes of a selection step, each carrying its transaction, with only Failed also carrying an
 * MposError; a when over them needs no else.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.transactions.BaseTransaction

internal sealed class SelectionResult {
    data class Aborted(val transaction: BaseTransaction): SelectionResult()
    data class Failed(val transaction: BaseTransaction, val error: MposError): SelectionResult()
    data class Selected(val transaction: BaseTransaction): SelectionResult()
    data class TimedOut(val transaction: BaseTransaction): SelectionResult()
}
