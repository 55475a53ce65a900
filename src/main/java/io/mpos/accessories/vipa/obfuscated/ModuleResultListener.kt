package io.mpos.accessories.vipa.obfuscated

import io.mpos.errors.MposError

/**
 * Result of an HTML page shown on the terminal: the key that closed it (if any) and the value of
 * its input field (if any), or an error.
 */
interface ModuleResultListener {
    fun onResult(pinKey: Byte?, data: String?)

    fun onError(error: MposError)
}
