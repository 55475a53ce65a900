/*
 * Describes a source of terminal setup: one start-transaction configuration, plus ordered lists of
 * public key, AID and payment-system-specific data commands to submit.
 */
package io.mpos.accessories.ingenico.configurations

import io.mpos.accessories.ingenico.commands.ram.SubmitAidCommand
import io.mpos.accessories.ingenico.commands.ram.SubmitPaymentSystemSpecificDataCommand
import io.mpos.accessories.ingenico.commands.ram.SubmitPublicKeyCommand

interface ConfigurationFactory {

    val startTransaction: StartTransactionConfiguration

    val publicKeyCommands: List<SubmitPublicKeyCommand>

    val aidCommands: List<SubmitAidCommand>

    val paymentSpecificCommands: List<SubmitPaymentSystemSpecificDataCommand>
}
