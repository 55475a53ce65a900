package io.sydatra.payserver.server.service.sdk.hospital

/**
 * No result is returned; the outcome is only seen through implementation side effects such as
 * logging.
 */
interface Voider {

  /**
   * Attempts to void the given transaction.
   */
  fun voidTransaction(transactionToVoid: TransactionToVoid)

}
