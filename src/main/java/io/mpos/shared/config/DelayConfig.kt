/*
 * Groups every delay and timeout value so that a whole preset can be swapped in at once.
 */
package io.mpos.shared.config

data class DelayConfig(
    val mockDelayShort: Long,
    val mockDelayLong: Long,
    val mockTransactionLookupTimeout : Long,
    val deviceDisconnectDelay: Long,
    val pollingTransactionTimeout: Long,
    val barcodeDeviceDelay: Long,
    val giftCardTransactionDelay: Long,
    val informationDisplayTimeout: Long
)
