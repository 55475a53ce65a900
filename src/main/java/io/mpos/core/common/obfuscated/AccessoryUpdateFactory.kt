/*
 * Dagger assisted factory building a PaymentFullEmvRefundWorkflow from a supplied
 * ReceiptDetailsApplier.
 */
package io.mpos.core.common.obfuscated

import dagger.assisted.AssistedFactory

@AssistedFactory
interface AccessoryUpdateFactory {
    fun createUpdate(receiptDetailsApplier: ReceiptDetailsApplier): PaymentFullEmvRefundWorkflow
}
