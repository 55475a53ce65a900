/*
 * Callback with two outcomes, approved or declined, carrying no data.
 */
package io.mpos.core.common.obfuscated;

public interface Callback2 {
    void onApproved();
    void onDeclined();
}
