package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError

/*
 * Result of a void recovery attempt
 */
sealed class VoidRecoveryResult {
    /** Void succeeded - transaction is declined/aborted/error */
    object Completed : VoidRecoveryResult()

    /** Void failed with an expired session while the transaction is approved */
    object Recovered : VoidRecoveryResult()

    /** Void or recovery failed with the given error */
    data class Failed(val error: MposError) : VoidRecoveryResult()
}
