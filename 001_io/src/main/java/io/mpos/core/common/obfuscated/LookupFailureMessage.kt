package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError

object LookupFailureMessage {
    /**
     * Ignores its argument. It takes an MposError only to fit the failureMessage reference.
     */
    fun describe(mposError: MposError): String =
        "lookup transaction failed, continuing with error flow"
}
