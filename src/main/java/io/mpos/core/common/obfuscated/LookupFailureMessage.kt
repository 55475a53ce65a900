/*
 * Gives the fixed log text for a failed transaction lookup, usable as a function reference or as a
 * (MposError) -> String value.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError

object LookupFailureMessage : (MposError) -> String {
    fun describe(mposError: MposError): String =
        "lookup transaction failed, continuing with error flow"

    fun failureMessage(error: MposError): String =
        "lookup transaction failed, continuing with error flow"

    override fun invoke(error: MposError): String = failureMessage(error)
}
