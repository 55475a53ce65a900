/*
 * Common contract for accessory parts: report type and busy state, and abort work.
 */
package io.mpos.accessories.components;

public interface AccessoryComponent {

    public AccessoryComponentType getType();

    public boolean isBusy();

    public void abort();
}
