/*
 * Sends force-void requests for transactions and retries failed ones on a scheduler for as long as
 * a RetryFailedVoidStrategy allows. A public voidTransaction call clears the transaction's retry
 * count, builds one ForceVoidTransactionService from its provider options and starts the first
 * request. The listener then either clears the count on success, or on failure asks the strategy
 * whether to retry. When it retries, scheduleVoidTransaction bumps the count and runs the private
 * voidTransaction again after voidInterval of the previous count. attemptsByTransaction is the
 * only shared state, and it is read and written by public calls, listener callbacks and scheduled
 * runnables.
 */
package io.sydatra.payserver.server.service.sdk.hospital

import io.mpos.java.Mpos
import io.mpos.errors.MposError
import io.mpos.shared.network.services.ForceVoidTransactionService
import io.mpos.shared.network.services.ForceVoidTransactionServiceFactory
import io.mpos.shared.network.services.ForceVoidTransactionSuccessFailureListener
import io.mpos.transactions.Transaction
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import org.slf4j.LoggerFactory


/**
 * With the default scheduler, a single-thread scheduled pool runs every delayed retry, so retries
 * for all transactions share that one thread.
 */
class TransactionVoider @JvmOverloads constructor(
        internal val voidStrategy: RetryFailedVoidStrategy,

        private val forceVoidTransactionServiceFactory: ForceVoidTransactionServiceFactory = Mpos.sdkComponent.forceVoidTransactionService(),

        private val scheduler: ScheduledExecutorService = Executors.newScheduledThreadPool(1)

) : Voider {

  companion object {
    private val logger = LoggerFactory.getLogger(TransactionVoider::class.java)
  }


  /**
   * Counts scheduled retries per transaction. Each public voidTransaction call resets that
   * transaction's count.
   */
  private val attemptsByTransaction = ConcurrentHashMap<TransactionToVoid, Int>()


  override fun voidTransaction(transactionToVoid: TransactionToVoid) {
    // Clearing the count makes a new public call start again from voidInterval(0), even if the
    // same transaction had retries before.
    attemptsByTransaction.remove(transactionToVoid)

    // One service is created per public call and reused for every retry of that transaction.
    // A provider mode without a backend (MOCK) has no base URL, so no service can be made for it.
    val forceVoidTransactionService = try {
      forceVoidTransactionServiceFactory.create(transactionToVoid.providerOptions)
    } catch (e: IllegalStateException) {
      logger.warn("Auto-reversals: Void of ${transactionToVoid.transactionId} not sent: ${e.message}")
      // Nothing is scheduled and no count is stored, so this transaction gets no further attempt
      // unless voidTransaction is called again.
      return
    }

    voidTransaction(transactionToVoid, forceVoidTransactionService)
  }

  /**
   * This overload makes one attempt. On failure it may reschedule itself through
   * scheduleVoidTransaction, forming a loop that ends only on success or when shouldRetry returns
   * false.
   */
  private fun voidTransaction(transactionToVoid: TransactionToVoid, forceVoidTransactionService: ForceVoidTransactionService) {
    logger.debug("Auto-reversals: Start request to void transaction ${transactionToVoid.transactionId} with reason ${transactionToVoid.voidReason}")

    // The result arrives only through the listener callbacks below, not as a return value.
    forceVoidTransactionService.start(transactionToVoid.transactionId, transactionToVoid.voidReason, object : ForceVoidTransactionSuccessFailureListener {


      override fun onSuccess(transaction: Transaction) {
        // Removing the entry on success keeps the map from holding counts for finished
        // transactions.
        attemptsByTransaction.remove(transactionToVoid)
        logger.debug("Auto-reversals: Void was successful for ${transactionToVoid.transactionId}")
      }

      override fun onFailure(error: MposError) {
        logger.warn("Auto-reversals: Void for ${transactionToVoid.transactionId} failed with error $error")

        // The strategy sees both the transaction and the error, so it decides per error whether
        // another attempt is allowed.
        if (voidStrategy.shouldRetry(transactionToVoid, error)) {
          scheduleVoidTransaction(transactionToVoid, forceVoidTransactionService)
        } else {
          // The count is dropped here too, so an abandoned transaction leaves no entry behind.
          attemptsByTransaction.remove(transactionToVoid)
          logger.warn("Auto-reversals: Void of ${transactionToVoid.transactionId} abandoned due to retry restrictions")
        }
      }

    })
  }

  /**
   * This method increments the stored count and schedules the private overload with the same
   * service instance. The count is stored under transactionToVoid as the map key.
   */
  internal fun scheduleVoidTransaction(transactionToVoid: TransactionToVoid, forceVoidTransactionService: ForceVoidTransactionService) {

    val voider = Runnable {
      voidTransaction(transactionToVoid, forceVoidTransactionService)
    }

    // The count before this retry is passed, so the first retry waits voidInterval(0) and the
    // second waits voidInterval(1).
    val attempt = attemptsByTransaction.merge(transactionToVoid, 1) { a, b -> a + b }!! - 1
    // The delay is taken in milliseconds. For example, on the third scheduled retry the merge
    // returns 3 and attempt is 2, so the wait is voidInterval(2) ms.
    scheduler.schedule(voider, voidStrategy.voidInterval(attempt), TimeUnit.MILLISECONDS)

    logger.info("Auto-reversals: Scheduling next void for ${transactionToVoid.transactionId} in ${voidStrategy.voidInterval(attempt + 1)}")
  }


}
