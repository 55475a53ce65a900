/*
 * Declares the sealed command type for transactions, with StartTransaction grouped under Command.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.parameters.AccessoryParameters
import io.mpos.provider.ProviderMode
import io.mpos.transactions.parameters.TransactionParameters

internal sealed class TransactionCommand {
    // Groups the commands; the commands themselves extend TransactionCommand directly.
    sealed class Command {
        /**
         * Holds everything needed to begin a transaction; as a data class, two starts with equal
         * fields compare equal.
         */
        data class StartTransaction(
            val providerMode: ProviderMode,
            val merchantId: String,
            val transactionParameters: TransactionParameters,
            val accessoryParameters: AccessoryParameters
        ): TransactionCommand()
    }
}
