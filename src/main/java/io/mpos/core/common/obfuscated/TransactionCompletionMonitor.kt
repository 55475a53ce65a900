/*
 * Polls a transaction's details on a scheduled executor until its status is final or the failure
 * limit is reached, then reports to the listener. onResult schedules the first poll after
 * pollingIntervalMs. Each poll calls getTransactionDetails, and its callback either delivers the
 * outcome or schedules the same poller again, using the polling delay after a success or the retry
 * delay after a failure. pendingFutures maps each identifier to its latest scheduled poll and is
 * guarded by its own monitor. onMessage removes the entry and cancels the poll, and because
 * rescheduling only happens while the entry exists, that removal ends the loop.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.accessories.AdditionalAccessoryCapabilities
import io.mpos.transactions.Transaction
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class TransactionCompletionMonitor(
    private val queryProcessor: TransactionOperations,
    private val maxFailures: Long,
    private val pollingIntervalMs: Long,
    private val failureRetryDelayMs: Long,
    private val executor: ScheduledExecutorService
) : MessageListener {

    private val pendingFutures = HashMap<String, ScheduledFuture<*>>()

    override fun onResult(transactionIdentifier: String, listener: TransactionResultListener3) {
        val runnable = TransactionPoller(transactionIdentifier, listener)
        // Scheduling and storing under one lock keeps onMessage from running between the two
        // steps, so a cancel always finds the new future.
        synchronized(pendingFutures) {
            val scheduledFuture =
                executor.schedule(runnable, pollingIntervalMs, TimeUnit.MILLISECONDS)
            pendingFutures[transactionIdentifier] = scheduledFuture
        }
    }

    override fun onMessage(transactionIdentifier: String) {
        synchronized(pendingFutures) {
            // cancel(true) interrupts a poll that is running, and the callbacks skip their work
            // when the current thread is interrupted.
            pendingFutures[transactionIdentifier]?.cancel(true)
            pendingFutures.remove(transactionIdentifier)
        }
    }

    private inner class TransactionPoller(
        private val transactionIdentifier: String,
        private val listener: TransactionResultListener3
    ) : Runnable {
        /**
         * Counts failed queries for this transaction across reschedules, because the same poller
         * instance is scheduled again each time.
         */
        private var failureCount = 0L

        override fun run() {
            queryProcessor.getTransactionDetails(
                transactionIdentifier,
                "",
                object : TransactionWithCapabilitiesListener {
                    override fun success(
                        identifier: String,
                        transaction: Transaction,
                        additionalAccessoryCapabilities: AdditionalAccessoryCapabilities
                    ) {
                        // Results for other identifiers are ignored, so only the transaction being
                        // polled is evaluated.
                        if (!Thread.currentThread().isInterrupted &&
                            transactionIdentifier == identifier
                        ) {
                            evaluateSuccess(identifier, transaction)
                        }
                    }

                    override fun failure(identifier: String, error: MposError) {
                        if (!Thread.currentThread().isInterrupted &&
                            transactionIdentifier == identifier
                        ) {
                            evaluateFailure(identifier, error)
                        }
                    }
                }
            )
        }

        private fun evaluateSuccess(identifier: String, transaction: Transaction) {
            // A final status ends polling: the entry is dropped before the listener is called. Any
            // other status, including null, polls again after pollingIntervalMs, but only while
            // onMessage has not removed the entry.
            if (transaction.status != null && transaction.status?.isFinal() == true) {
                synchronized(pendingFutures) { pendingFutures.remove(identifier) }
                listener.onTransaction(transaction)
            } else {
                synchronized(pendingFutures) {
                    if (pendingFutures.containsKey(transactionIdentifier)) {
                        val scheduledFuture =
                            executor.schedule(this, pollingIntervalMs, TimeUnit.MILLISECONDS)
                        pendingFutures[transactionIdentifier] = scheduledFuture
                    }
                }
            }
        }

        private fun evaluateFailure(identifier: String, error: MposError) {
            // With maxFailures 3, the first two failures retry after failureRetryDelayMs, and the
            // third removes the entry and passes its error to onError.
            failureCount++
            if (failureCount == maxFailures) {
                synchronized(pendingFutures) { pendingFutures.remove(identifier) }
                listener.onError(error)
            } else {
                synchronized(pendingFutures) {
                    if (pendingFutures.containsKey(transactionIdentifier)) {
                        val scheduledFuture =
                            executor.schedule(this, failureRetryDelayMs, TimeUnit.MILLISECONDS)
                        pendingFutures[transactionIdentifier] = scheduledFuture
                    }
                }
            }
        }
    }
}
