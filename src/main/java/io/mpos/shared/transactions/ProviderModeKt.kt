@file:JvmName("ProviderModeKt")

package io.mpos.shared.transactions

/**
 * Mode of the transaction provider, [ProviderMode.Test] by default.
 */
var transactionProviderMode: ProviderMode = ProviderMode.Test
