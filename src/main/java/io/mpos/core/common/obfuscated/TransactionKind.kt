/*
 * Pairs each transaction kind with a readable name and the profiler category recording its
 * processing.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.helper.Profiler

enum class TransactionKind(val categoryName: String, val category: Profiler.Category) {
    VOID("void transaction", Profiler.Category.TRANSACTION_PROCESSING_VOID),
    ERROR("error transaction", Profiler.Category.TRANSACTION_PROCESSING_ERROR)
}
