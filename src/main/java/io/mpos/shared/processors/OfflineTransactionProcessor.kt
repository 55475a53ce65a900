package io.mpos.shared.processors

/**
 * The transaction processor that works against offline storage instead of the backend.
 */
interface OfflineTransactionProcessor : TransactionProcessor
