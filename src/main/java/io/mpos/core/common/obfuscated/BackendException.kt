/*
 * Wraps a failed backend request's exception together with its optional ErrorType.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.ErrorType

class BackendException(override val cause: Exception?, val errorType: ErrorType?)
    : Exception(cause)
