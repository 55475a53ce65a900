package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError

/**
 * Always the same text, whatever the error; it is passed as errorMessageBuilder.
 */
internal object LookupFailureMessage : (MposError) -> String {
    fun failureMessage(error: MposError): String =
        "lookup transaction failed, continuing with error flow"

    override fun invoke(error: MposError): String = failureMessage(error)
}
