/*
 * Which copy of a receipt is built: merchant or customer.
 */
package io.mpos.core.common.obfuscated;

public enum ReceiptType {
    CUSTOMER,
    MERCHANT
}
