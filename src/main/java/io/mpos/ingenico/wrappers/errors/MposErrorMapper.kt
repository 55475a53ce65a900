package io.mpos.ingenico.wrappers.errors

import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.shared.errors.DefaultMposError

/**
 * Turns an error of the Ingenico library into the SDK's error: the type is carried over by name
 * (the two enums name the same errors), an unknown name becomes UNKNOWN. The developer info is
 * kept, and the library's info replaces the localized one when it has any.
 */
object MposErrorMapper {
    fun map(error: io.mpos.platform.errors.MposError): MposError {
        val type = ErrorType.values().firstOrNull { it.name == error.type.name } ?: ErrorType.UNKNOWN
        return DefaultMposError(type, error.developerInfo).also { mapped ->
            error.info?.let { mapped.info = it }
        }
    }
}
