/*
 * Contract for copying receipt fields from ICC data objects into the receipt details of a
 * transaction.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.transactions.DefaultTransaction;

public interface ReceiptDetailsApplier {

    void applyReceiptDetailsFromICCData(Object[] iccData, DefaultTransaction transaction);

}
