package io.sydatra.payserver.server.service.executor;

/**
 * Factory for component executors; it declares only a transaction executor.
 */
public interface ComponentExecutorFactory {

  /**
   * Creates a instance capable of controlling transactions operations.
   * @return Transactions operations executor
   */
  TransactionComponentExecutor createTransactionComponentExecutor();
}
