package io.mpos.accessories.components.barcode;

/**
 * What starts a scan.
 */
public enum BarcodeScanTriggerType {
    BUTTON_PRESSED
}
