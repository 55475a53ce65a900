/*
 * Contract for building separate merchant and customer receipts for one transaction;
 * DefaultReceiptGenerator requires a DefaultTransaction.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.transactions.receipts.Receipt;

public interface ReceiptGenerator {

    Receipt createMerchantReceipt(BaseTransaction transaction);

    Receipt createCustomerReceipt(BaseTransaction transaction);

}
