/*
 * Callback for a secure-field UI configuration prompt: success supplies a configuration, skip
 * supplies none, plus ErrorListener errors.
 */
package io.mpos.accessories.components.interaction.moto

import io.mpos.accessories.components.ErrorListener
import io.mpos.shared.accessories.SecureFieldUiConfiguration

interface AskForUiConfigurationListener : ErrorListener {

    fun success(configuration: SecureFieldUiConfiguration)
    fun skip()
}
