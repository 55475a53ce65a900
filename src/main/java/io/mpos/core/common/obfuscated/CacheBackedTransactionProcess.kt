/*
 * Implements TransactionProcess as a thin handle on a CoreTransactionProvider. getTransaction
 * reads the provider's feature for its current state, uses that state's transactionId as the key
 * into the provider's transactionMemCache, and converts a found TransactionSummary with
 * TransactionStateMapper.toTransaction. The handle shares the provider's feature and cache, so it
 * needs no call order of its own, and a call made before the cache holds the current transaction
 * returns null.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.feature.currentState
import io.mpos.paymentdetails.ApplicationInformation
import io.mpos.transactionprovider.TransactionProcess
import io.mpos.transactionprovider.TransactionProcessDetails
import io.mpos.transactionprovider.TransactionProcessListener
import io.mpos.transactions.Transaction

import java.util.Locale

import kotlinx.coroutines.runBlocking

/**
 * Holds no transaction state of its own. Every read goes through the provider's feature and cache,
 * so it reflects whatever state is current at the time of the call, not the state when the handle
 * was created.
 */
internal class CacheBackedTransactionProcess(private val provider: CoreTransactionProvider) : TransactionProcess {
  override fun requestAbort(): Boolean {
    TODO("Not yet implemented")
  }

  /**
   * runBlocking lets this plain, non-suspending override run the state and cache lookup, and it
   * blocks the calling thread until that lookup finishes.
   */
  override fun getTransaction(): Transaction? =
    runBlocking {
      val status = provider.feature.currentState
      // On a cache miss for the current transactionId, the early return leaves the whole
      // runBlocking block with null, so the mapper is never called and the caller gets null rather
      // than an exception.
      val summary =
        provider.transactionMemCache.getSafe(status.transactionId)
          ?: return@runBlocking null
      // Only a summary found in the cache reaches the mapper, so the Transaction returned here is
      // built from cached data keyed by the live state.
      TransactionStateMapper.toTransaction(summary)
    }

  override fun getAccessory(): Accessory {
    TODO("Not yet implemented")
  }

  override fun getDetails(): TransactionProcessDetails {
    TODO("Not yet implemented")
  }

  override fun removeTransactionProcessListener() {
    TODO("Not yet implemented")
  }

  override fun canBeAborted(): Boolean {
    TODO("Not yet implemented")
  }

  override fun setTransactionProcessListener(listener: TransactionProcessListener?) {
    TODO("Not yet implemented")
  }

  override fun continueWithCustomerSignatureOnReceipt() {
    TODO("Not yet implemented")
  }

  override fun continueWithCustomerSignature(
    signature: ByteArray?,
    verified: Boolean,
  ) {
    TODO("Not yet implemented")
  }

  override fun continueWithCustomerIdentityVerified(verified: Boolean) {
    TODO("Not yet implemented")
  }

  override fun continueWithSelectedApplication(application: ApplicationInformation?) {
    TODO("Not yet implemented")
  }

  override fun continueCreditDebitSelectionWithCredit() {
    TODO("Not yet implemented")
  }

  override fun continueCreditDebitSelectionWithDebit() {
    TODO("Not yet implemented")
  }

  override fun continueDccSelectionWithOriginalAmount() {
    TODO("Not yet implemented")
  }

  override fun continueDccSelectionWithConvertedAmount() {
    TODO("Not yet implemented")
  }

  override fun continueCheckingSavingsSelectionWithChecking() {
    TODO("Not yet implemented")
  }

  override fun continueCheckingSavingsSelectionWithSavings() {
    TODO("Not yet implemented")
  }

  override fun continueLanguageSelectionWith(language: Locale?) {
    TODO("Not yet implemented")
  }
}
