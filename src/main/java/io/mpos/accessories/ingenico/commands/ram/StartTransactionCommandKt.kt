/*
 * Maps the transaction's purchase or refund type onto the EMV transaction type that
 * StartTransactionCommand writes, using a when that covers both types.
 */
@file:JvmName("StartTransactionCommandKt")

package io.mpos.accessories.ingenico.commands.ram

import io.mpos.accessories.ingenico.datamodels.TransactionInfo
import io.mpos.tlv.references.Emv

internal fun transactionTypeOf(info: TransactionInfo): Emv.TransactionType.Type {
    return when (info.type) {
        TransactionInfo.Type.Purchase -> Emv.TransactionType.Type.Purchase
        TransactionInfo.Type.Refund -> Emv.TransactionType.Type.Refund
    }
}
