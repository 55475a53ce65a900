/*
 * Polls a transaction provider until a looked-up transaction reaches a final status or its lookups
 * fail maxFailures times, then calls back once. Each monitored identifier gets one LookupRunnable,
 * which reschedules itself on the executor after every non-final result. futures holds the latest
 * pending run per identifier so that stopMonitoring can cancel it.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.accessories.AdditionalAccessoryCapabilities
import io.mpos.shared.transactions.BaseTransaction
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class TransactionMonitor(
    private val transactionService: AbstractMockTransactionProvider,
    private val maxFailures: Long,
    private val successRetryDelay: Long,
    private val failureRetryDelay: Long,
    private val executor: ScheduledExecutorService
) : TransactionMonitor2 {
    companion object

    /**
     * Keyed by identifier, entries are replaced on each reschedule and removed on completion or
     * stop. The concurrent map permits access from executor tasks and stopMonitoring callers at
     * once.
     */
    private val futures: MutableMap<String, ScheduledFuture<*>> = ConcurrentHashMap()

    private inner class LookupRunnable(
        private val identifier: String,
        private val listener: MonitorCallback
    ) : Runnable {
        // Counts failed lookups across reschedules, because the same instance is scheduled again.
        // Non-final successes do not reset the count.
        private var failureCount: Long = 0

        override fun run() {
            transactionService.lookup(identifier, "", object : AccessoryTransactionCallback {
                 override fun success(
                     identifier: String,
                     transaction: BaseTransaction,
                    additionalAccessoryCapabilities: AdditionalAccessoryCapabilities
                ) {
                    // Results seen on an interrupted thread are dropped, so nothing is rescheduled
                    // or reported.
                    if (!Thread.currentThread().isInterrupted) {
                        // Results for any other identifier are ignored.
                        if (identifier == this@LookupRunnable.identifier) {
                            evaluateSuccess(identifier, transaction)
                        }
                    }
                }

                override fun failure(identifier: String, error: MposError) {
                    if (!Thread.currentThread().isInterrupted) {
                        if (identifier == this@LookupRunnable.identifier) {
                            evaluateFailure(identifier, error)
                        }
                    }
                }
            })
        }

        private fun evaluateSuccess(identifier: String, transaction: BaseTransaction) {
            // A null status counts as not final, so polling continues.
            if (transaction.status != null && transaction.status!!.isFinal()) {
                futures.remove(identifier)
                listener.onSuccess(transaction)
            } else {
                val future = executor.schedule(this, successRetryDelay, TimeUnit.MILLISECONDS)
                futures[this.identifier] = future
            }
        }

        private fun evaluateFailure(identifier: String, error: MposError) {
            // For example, with maxFailures 3, failures one and two reschedule after
            // failureRetryDelay, and the third removes the entry and reports the error.
            failureCount++
            if (failureCount == maxFailures) {
                futures.remove(identifier)
                listener.onFailure(error)
            } else {
                val future: ScheduledFuture<*> = executor.schedule(
                    this,
                    failureRetryDelay,
                    TimeUnit.MILLISECONDS
                )
                futures[this.identifier] = future
            }
        }
    }

    override fun startMonitoring(identifier: String, callback: MonitorCallback) {
        val lookupRunnable: LookupRunnable = LookupRunnable(identifier, callback)
        // The first lookup also waits successRetryDelay before running.
        val future = executor.schedule(lookupRunnable, successRetryDelay, TimeUnit.MILLISECONDS)
        futures[identifier] = future
    }

    override fun stopMonitoring(identifier: String) {
        val future = futures[identifier]
        // cancel(true) may interrupt a lookup that is running, and the isInterrupted checks in its
        // callbacks then drop its result.
        future?.cancel(true)
        futures.remove(identifier)
    }
}
