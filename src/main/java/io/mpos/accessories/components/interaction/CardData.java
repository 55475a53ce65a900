/*
 * Read-only access to the sred, ksn and maskedPan strings; DefaultCardData adds expiry fields.
 */
package io.mpos.accessories.components.interaction;

public interface CardData {
    String getSred();

    String getKsn();

    String getMaskedPan();
}
