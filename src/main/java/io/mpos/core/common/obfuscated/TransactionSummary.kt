/*
 * Immutable record of a transaction's id, amount, currency and subject, each held as a String.
 */
package io.mpos.core.common.obfuscated

data class TransactionSummary(val id: String,
                        val amount: String,
                        val currency: String,
                        val subject: String)
