/*
 * Registers two metadata contributors with MposLoggerUtils.metadataCollector for this provider and
 * returns the provider. The first reads the first attached accessory and copies its serial number,
 * family, software version and OS version. The second is a stateful function object: provider
 * listeners update a stored transaction identifier, and each invocation copies that identifier
 * into the metadata map.
 */
package io.mpos.logger.live

import io.mpos.errors.MposError
import io.mpos.provider.listener.TransactionListener
import io.mpos.provider.listener.TransactionRegisterListener
import io.mpos.shared.provider.DefaultProvider
import io.mpos.transactions.Transaction
import io.mpos.transactions.TransactionAction
import io.mpos.transactions.actionsupport.TransactionActionSupport

fun DefaultProvider.gatherLiveLoggingMetadata(): DefaultProvider {
    MposLoggerUtils.metadataCollector.collect(this) { providerSubject, metadata ->
        val accessory = providerSubject.accessories.firstOrNull() ?: return@collect
        metadata["accessorySerialNumber"] = accessory.accessoryDetails.serialNumber
        metadata["accessoryFamily"] = accessory.family.name
        metadata["accessorySoftwareVersion"] = accessory.accessoryDetails.softwareVersion
        metadata["accessoryOSVersion"] = accessory.accessoryDetails.osVersion
    }
    // Tracks the identifier of the transaction in progress, cleared once it ends
    MposLoggerUtils.metadataCollector.collect(this, object : (DefaultProvider, MutableMap<String, String>) -> Unit {
        // Written only by the listener callbacks below and read by invoke, so it lives as long as
        // this collector object.
        private var transactionId: String? = null

        init {
            // Listeners are attached in init, so tracking starts when the object is built, before
            // it is handed to collect. A null transaction on success stores null.
            this@gatherLiveLoggingMetadata.addTransactionRegisterListener(object : TransactionRegisterListener {
                override fun onTransactionRegisterSuccess(transaction: Transaction?) {
                    transactionId = transaction?.identifier
                }

                override fun onTransactionRegisterFailure(error: MposError?) {}
            })
            this@gatherLiveLoggingMetadata.addTransactionListener(object : TransactionListener {
                override fun onTransactionApproved(transaction: Transaction?) {
                    transactionId = null
                }

                override fun onTransactionDeclined(transaction: Transaction?) {
                    transactionId = null
                }

                override fun onTransactionAborted(transaction: Transaction?) {
                    transactionId = null
                }

                override fun onTransactionFailure(transaction: Transaction?, error: MposError?) {
                    transactionId = null
                }
                override fun onTransactionAbortSuccess(transaction: Transaction?) {
                    transactionId = null
                }

                // Action requests and failed aborts keep the stored identifier, since the
                // transaction continues.
                override fun onTransactionActionRequired(transaction: Transaction?, action: TransactionAction?, supportData: TransactionActionSupport?) = Unit

                override fun onTransactionAbortFailure(transaction: Transaction?, error: MposError?) = Unit
            })
        }

        override fun invoke(provider: DefaultProvider, metadata: MutableMap<String, String>) {
            // While no identifier is stored, the "transactionId" key is not written.
            transactionId?.let {
                metadata["transactionId"] = it
            }
        }
    })
    return this
}
