/*
 * Bridges the TransactionProvider interface onto a PaymentFeature. startTransaction sends a
 * StartTransaction command built from the constructor's providerMode and merchantId, returns a
 * CacheBackedTransactionProcess handle at once, and in boundaryScope collects feature.states,
 * turning each state into listener callbacks. For each state, the transactionId selects a
 * TransactionSummary in transactionMemCache, which TransactionStateMapper turns into the
 * Transaction handed to listeners, while the request details are mapped from the state itself. The
 * handle shares this provider's feature and cache. The short receipt-printing overloads delegate
 * to their four-argument forms.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.components.barcode.StartScanParameters
import io.mpos.accessories.parameters.AccessoryParameters
import io.mpos.cache.MemoryCache
import io.mpos.core.common.obfuscated.State.TransactionStatus2
import io.mpos.platform.LocalizationToolbox
import io.mpos.provider.ProviderMode
import io.mpos.transactionprovider.AccessibilityModule
import io.mpos.transactionprovider.AccessoryModule
import io.mpos.transactionprovider.BarcodeScanProcess
import io.mpos.transactionprovider.BarcodeScanProcessListener
import io.mpos.transactionprovider.BasicTransactionProcessListener
import io.mpos.transactionprovider.BasicTransactionProcessWithRegistrationListener
import io.mpos.transactionprovider.CardProcess
import io.mpos.transactionprovider.PrintingProcess
import io.mpos.transactionprovider.PrintingProcessListener
import io.mpos.transactionprovider.ReadCardProcessListener
import io.mpos.transactionprovider.TransactionModule
import io.mpos.transactionprovider.TransactionProcess
import io.mpos.transactionprovider.TransactionProcessListener
import io.mpos.transactionprovider.TransactionProcessWithRegistrationListener
import io.mpos.transactionprovider.TransactionProvider
import io.mpos.transactionprovider.configuration.SynchronizeConfigurationProcessListener
import io.mpos.transactionprovider.offline.OfflineModule
import io.mpos.transactionprovider.processparameters.TransactionProcessParameters
import io.mpos.transactions.account.AccountParameters
import io.mpos.transactions.parameters.TransactionParameters
import io.mpos.transactions.receipts.PrintLayout
import io.mpos.utils.exhaustive

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.transformWhile
import kotlinx.coroutines.launch

/**
 * Transaction provider driven by a PaymentFeature. Commands go to the feature, progress is read
 * from feature.states, and the transaction data given to listeners comes from transactionMemCache,
 * keyed by each state's transactionId.
 */
internal class CoreTransactionProvider(
  private val providerMode: ProviderMode,
  private val merchantId: String,
  internal val feature: PaymentFeature,
  internal val transactionMemCache: MemoryCache<String, TransactionSummary>,
  private val boundaryScope: CoroutineScope,
) : TransactionProvider {
  override fun setMerchantCredentials(
    merchantIdentifier: String?,
    merchantSecret: String?,
  ) {
    TODO("Not yet implemented")
  }

  override fun setMerchantCredentials(
    providerMode: ProviderMode?,
    merchantIdentifier: String?,
    merchantSecret: String?,
  ) {
    TODO("Not yet implemented")
  }

  override fun synchronizeConfiguration(listener: SynchronizeConfigurationProcessListener?) {
    TODO("Not yet implemented")
  }

  override fun getMerchantIdentifier(): String = TODO("Not yet implemented")

  override fun setLocale(locale: Locale?) {
    TODO("Not yet implemented")
  }

  override fun startTransaction(
    sessionIdentifier: String?,
    accessoryParameters: AccessoryParameters?,
    listener: TransactionProcessListener?,
  ): TransactionProcess = TODO("Not yet implemented")

  override fun startTransaction(
    sessionIdentifier: String?,
    accessoryParameters: AccessoryParameters?,
    transactionProcessParameters: TransactionProcessParameters?,
    listener: TransactionProcessListener?,
  ): TransactionProcess = TODO("Not yet implemented")

  override fun startTransaction(
    transactionParameters: TransactionParameters,
    accessoryParameters: AccessoryParameters,
    listener: TransactionProcessWithRegistrationListener,
  ): TransactionProcess = TODO("Not yet implemented")

  /**
   * In this start path, the provider mode and merchant identity in the command come from the
   * constructor, while the transaction and accessory parameters come from the caller.
   */
  override fun startTransaction(
    transactionParameters: TransactionParameters,
    accessoryParameters: AccessoryParameters,
    transactionProcessParameters: TransactionProcessParameters,
    listener: TransactionProcessWithRegistrationListener,
  ): TransactionProcess {
    // The start command is sent before the handle is created and before the state collection is
    // launched. This method never waits for any state.
    feature.send(
      TransactionCommand.Command.StartTransaction(providerMode, merchantId, transactionParameters, accessoryParameters),
    )

    // One handle is created per call. The same instance goes to every callback for this
    // transaction and is returned to the caller, so the callbacks and the caller hold one object.
    val handle =
      CacheBackedTransactionProcess(this)

    // Listener callbacks run inside boundaryScope, after this method has returned the handle.
    // Cancelling that scope stops all further callbacks for this transaction.
    boundaryScope.launch {
      // For a stream Idle, Processing, Authorized, Initial2, the listener receives nothing, then
      // onStatusChanged, then onStatusChanged followed by onRegistered, then onCompleted.
      // Collection then ends, and any later states are ignored. A stream that never reaches
      // Initial2 or Voided keeps this coroutine collecting until boundaryScope is cancelled or the
      // flow ends.
      feature.states
        .transformWhile {
          // emit runs before the status check, so the terminal Initial2 or Voided state still
          // reaches collect and yields onCompleted. If the check came first, that final callback
          // would be dropped.
          emit(it)
          // Emit status changes until transaction is completed (approved or voided)
          it.transactionStatus !is TransactionStatus2.Initial2 && it.transactionStatus !is TransactionStatus2.Voided
        }.collect { state: State ->
          val summary = transactionMemCache.getSafe(state.transactionId)
          // A cache miss for the state's transactionId yields a null transaction, but the listener
          // is still called, with the details taken from the state.
          val transaction = summary?.let(TransactionStateMapper::toTransaction)
          // Details are mapped from the state alone, so they are available even when the cache has
          // no summary.
          val details = TransactionStateMapper.toRequest(state)
          // The trailing .exhaustive makes this when an expression. Kotlin then requires every
          // TransactionStatus2 case to be handled here, so adding a status breaks compilation
          // until this mapping is updated.
          when (state.transactionStatus) {
            // Idle produces no callback.
            TransactionStatus2.Idle -> {}
            // Initial2 and Voided both lead to onCompleted, and they are the two statuses at which
            // transformWhile stops. This makes onCompleted the last callback a listener receives
            // for this transaction.
            TransactionStatus2.Initial2 -> listener.onCompleted(handle, transaction, details)
            // Order matters here: listeners see the status change first and then the registration,
            // both with the same handle and transaction.
            TransactionStatus2.Authorized -> {
              listener.onStatusChanged(handle, transaction, details)
              listener.onRegistered(handle, transaction)
            }

            is TransactionStatus2.Voided -> listener.onCompleted(handle, transaction, details)
            // These six statuses only report progress, and none of them ends the collection. After
            // Failed or Cancelled, for example, the collector keeps waiting for Initial2 or
            // Voided.
            TransactionStatus2.Processing,
            TransactionStatus2.Completed,
            TransactionStatus2.Failed,
            TransactionStatus2.Captured,
            TransactionStatus2.Refunded,
            TransactionStatus2.Cancelled,
            -> listener.onStatusChanged(handle, transaction, details)
          }.exhaustive
        }
    }

    // The returned handle reads the feature's current state and the cache on each call, not the
    // state that triggered a callback. getTransaction on it can therefore return a newer
    // transaction than the one a listener just received.
    return handle
  }

  override fun startTransaction(
    transactionParameters: TransactionParameters?,
    accountParameters: AccountParameters?,
    listener: BasicTransactionProcessWithRegistrationListener?,
  ): TransactionProcess {
    TODO("Not yet implemented")
  }

  override fun startTransaction(
    sessionIdentifier: String?,
    accountParameters: AccountParameters?,
    listener: BasicTransactionProcessWithRegistrationListener?,
  ): TransactionProcess {
    TODO("Not yet implemented")
  }

  override fun amendTransaction(
    transactionParameters: TransactionParameters?,
    listener: BasicTransactionProcessListener?,
  ): TransactionProcess {
    TODO("Not yet implemented")
  }

  override fun getTransactionModule(): TransactionModule {
    TODO("Not yet implemented")
  }

  override fun getAccessoryModule(): AccessoryModule {
    TODO("Not yet implemented")
  }

  override fun getOfflineModule(): OfflineModule {
    TODO("Not yet implemented")
  }

  override fun getLocalizationToolbox(): LocalizationToolbox {
    TODO("Not yet implemented")
  }

  /**
   * The short form always prints a non-duplicate receipt.
   */
  override fun printCustomerReceiptForTransaction(
    transactionIdentifier: String?,
    accessoryParameters: AccessoryParameters?,
    listener: PrintingProcessListener?,
  ): PrintingProcess = printCustomerReceiptForTransaction(transactionIdentifier, accessoryParameters, listener, false)

  override fun printCustomerReceiptForTransaction(
    transactionIdentifier: String?,
    accessoryParameters: AccessoryParameters?,
    listener: PrintingProcessListener?,
    isDuplicate: Boolean,
  ): PrintingProcess {
    TODO("Not yet implemented")
  }

  /**
   * The short form always prints a non-duplicate receipt.
   */
  override fun printMerchantReceiptForTransaction(
    transactionIdentifier: String?,
    accessoryParameters: AccessoryParameters?,
    listener: PrintingProcessListener?,
  ): PrintingProcess = printMerchantReceiptForTransaction(transactionIdentifier, accessoryParameters, listener, false)

  override fun printMerchantReceiptForTransaction(
    transactionIdentifier: String?,
    accessoryParameters: AccessoryParameters?,
    listener: PrintingProcessListener?,
    isDuplicate: Boolean,
  ): PrintingProcess {
    TODO("Not yet implemented")
  }

  override fun customPrint(
    printLayout: PrintLayout?,
    accessoryParameters: AccessoryParameters?,
    listener: PrintingProcessListener?,
  ): PrintingProcess {
    TODO("Not yet implemented")
  }

  override fun readCard(
    accessoryParameters: AccessoryParameters?,
    listener: ReadCardProcessListener?,
  ): CardProcess {
    TODO("Not yet implemented")
  }

  override fun startBarcodeScan(
    accessoryParameters: AccessoryParameters?,
    startScanParameters: StartScanParameters?,
    listener: BarcodeScanProcessListener?,
  ): BarcodeScanProcess {
    TODO("Not yet implemented")
  }

  override fun getAccessibilityModule(): AccessibilityModule {
    TODO("Not yet implemented")
  }

  override fun setMaxReceiptLineLength(maxReceiptLineLength: Int) {
    // Intentionally ignored.
  }
}
