/*
 * Exception carrying a backend failure's cause and optional error type.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.ErrorType

class BackendException(
    override val cause: Exception?,
    val errorType: ErrorType?
) : Exception(cause)
