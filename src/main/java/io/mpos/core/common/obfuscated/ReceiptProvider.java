/*
 * Contract for building the merchant and customer copies of a transaction's receipt.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.transactions.Transaction;
import io.mpos.transactions.receipts.Receipt;

public interface ReceiptProvider {

    Receipt createMerchantReceipt(Transaction transaction);
    Receipt createCustomerReceipt(Transaction transaction);
}
