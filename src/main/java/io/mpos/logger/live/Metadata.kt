/*
 * Registers two metadata sources for a provider on the shared collector: details of its first
 * accessory, and the ID of the transaction in progress. The transaction ID lives in an anonymous
 * Function2 object. That object registers provider listeners when it is built, and those listeners
 * set or clear the ID; each invoke copies the current value into the map. apply returns the
 * provider, so the call can be chained.
 */
package io.mpos.logger.live

import io.mpos.errors.MposError
import io.mpos.provider.listener.TransactionListener
import io.mpos.provider.listener.TransactionRegisterListener
import io.mpos.shared.provider.DefaultProvider
import io.mpos.transactions.Transaction
import io.mpos.transactions.TransactionAction
import io.mpos.transactions.actionsupport.TransactionActionSupport

fun DefaultProvider.gatherLiveLoggingMetadata() = apply {
    MposLoggerUtils.getMetadataCollector().collect(this) { provider, map ->
        provider.accessories.firstOrNull()?.let {
            map[SDKMetadataKeys.ACCESSORY_SERIAL_NUMBER] = it.accessoryDetails.serialNumber
            map[SDKMetadataKeys.ACCESSORY_FAMILY] = it.family.name
            map[SDKMetadataKeys.ACCESSORY_SOFTWARE_VERSION] =
                it.accessoryDetails.softwareVersion ?: "failed_software_version"
            map[SDKMetadataKeys.ACCESSORY_OS_VERSION] =
                it.accessoryDetails.osVersion ?: "failed_os_version"
        }
    }

    // Tracks the ID of the transaction in progress, cleared once the transaction ends
    MposLoggerUtils.getMetadataCollector().collect(this, object :
        Function2<DefaultProvider, MutableMap<String, String>, Unit> {
        // Volatile because listener callbacks write this field and invoke reads it, possibly on
        // different threads.
        @Volatile
        var transactionId: String? = null

        init {
            addTransactionRegisterListener(object : TransactionRegisterListener {
                override fun onTransactionRegisterSuccess(transaction: Transaction?) {
                    // A null transaction clears the ID instead of leaving the previous one.
                    transactionId = transaction?.identifier
                }

                // A failed registration leaves any earlier ID in place.
                override fun onTransactionRegisterFailure(error: MposError) {
                }
            })

            addTransactionListener(object : TransactionListener {
                override fun onTransactionApproved(transaction: Transaction) {
                    transactionId = null
                }

                override fun onTransactionDeclined(transaction: Transaction) {
                    transactionId = null
                }

                override fun onTransactionAborted(transaction: Transaction) {
                    transactionId = null
                }

                override fun onTransactionFailure(transaction: Transaction, error: MposError) {
                    transactionId = null
                }

                override fun onTransactionAbortSuccess(transaction: Transaction) {
                    transactionId = null
                }

                // An abort failure keeps the ID, as does an action request below.
                override fun onTransactionAbortFailure(transaction: Transaction, error: MposError) {
                }

                override fun onTransactionActionRequired(transaction: Transaction, action: TransactionAction, supportData: TransactionActionSupport?) {
                }

            })
        }

        override fun invoke(provider: DefaultProvider, map: MutableMap<String, String>) {
            // While no transaction is tracked, the key is simply left out.
            transactionId?.let {
                map[SDKMetadataKeys.TRANSACTION_ID] = it
            }
        }

    })
}
