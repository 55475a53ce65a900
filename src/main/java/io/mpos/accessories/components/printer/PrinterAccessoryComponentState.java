package io.mpos.accessories.components.printer;

/**
 * The state of a printer component.
 */
public enum PrinterAccessoryComponentState {
    NORMAL
}
