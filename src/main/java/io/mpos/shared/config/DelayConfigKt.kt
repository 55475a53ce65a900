/*
 * Supplies three ready-made DelayConfig presets: standard values, all zeros, and a near-zero set
 * for mock accessory tests. JvmName exposes them to Java as static methods of DelayConfigKt.
 */
@file:JvmName("DelayConfigKt")

package io.mpos.shared.config

fun delayConfigDefault() = DelayConfig(
    mockDelayShort = 500,
    mockDelayLong = 700,
    mockTransactionLookupTimeout = 2000,
    deviceDisconnectDelay = 2000,
    pollingTransactionTimeout = 5000,
    barcodeDeviceDelay = 400,
    giftCardTransactionDelay = 100,
    informationDisplayTimeout = 2000
)

fun delayConfigNoDelay() = DelayConfig(
    mockDelayShort = 0,
    mockDelayLong = 0,
    mockTransactionLookupTimeout = 0,
    deviceDisconnectDelay = 0,
    pollingTransactionTimeout = 0,
    barcodeDeviceDelay = 0,
    giftCardTransactionDelay = 0,
    informationDisplayTimeout = 0
)

/**
 * This preset differs from the no-delay preset only in the two mock delays, which are set to 10
 * each.
 */
fun delayConfigMockAccessoryTests() = DelayConfig(
    mockDelayShort = 10,
    mockDelayLong = 10,
    mockTransactionLookupTimeout = 0,
    deviceDisconnectDelay = 0,
    pollingTransactionTimeout = 0,
    barcodeDeviceDelay = 0,
    giftCardTransactionDelay = 0,
    informationDisplayTimeout = 0
)
