package io.mpos.accessories.vipa.obfuscated

import io.mpos.errors.MposError

/**
 * Told when a step that yields nothing has completed, or why it failed.
 */
interface CommandCallback {
    fun onComplete()

    fun onError(error: MposError)
}
