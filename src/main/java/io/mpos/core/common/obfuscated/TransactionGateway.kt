/*
 * Binds the generic Gateway interface to TransactionRequest and TransactionState2 type arguments,
 * adding no members.
 */
package io.mpos.core.common.obfuscated

import io.mpos.feature.Gateway

internal interface TransactionGateway : Gateway<TransactionRequest, TransactionState2>
