/*
 * Contract for copying receipt details from ICC TLV data onto a transaction.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.transactions.DefaultTransaction;

public interface ReceiptIccApplier {

        void applyReceiptDetailsFromICCData(Object[] dataTlv, DefaultTransaction transaction);
}
