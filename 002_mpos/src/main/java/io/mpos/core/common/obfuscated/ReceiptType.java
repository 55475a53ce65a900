/*
 * Selects which receipt variant is built; its name becomes the localized receipt-type line.
 */
package io.mpos.core.common.obfuscated;

public enum ReceiptType {
    CUSTOMER, MERCHANT,
}
