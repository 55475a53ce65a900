/*
 * Flattens a ConfigurationFactory's commands into a serializable snapshot of strings. AID and
 * payment-specific commands share one list, public key commands get their own list, and the
 * start-transaction value is kept as hex text.
 */
package io.mpos.accessories.ingenico.configurations.dto

import io.mpos.accessories.ingenico.configurations.ConfigurationFactory
import kotlinx.serialization.Serializable

@Serializable
data class TerminalConfigurationDto(val config: List<String>, val capkeys: List<String>, val startTransactionSupplemental: String) {

    companion object {
        fun buildWith(configurationFactory: ConfigurationFactory): TerminalConfigurationDto {
            return with(configurationFactory){
                // The + keeps AID commands ahead of payment-specific ones in config.
                val aid = aidCommands.map { aid -> aid.serialize().toString() } +
                        paymentSpecificCommands.map { dataCmd -> dataCmd.serialize().toString() }
                val capkeys = publicKeyCommands.map { capkey -> capkey.serialize().toString() }
                val startTransaction = startTransaction.toHexString().toString()

                TerminalConfigurationDto(aid, capkeys, startTransaction)
            }
        }
    }
}
