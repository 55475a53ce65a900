package io.mpos.accessories.components;

/**
 * The kinds of component an accessory can offer.
 */
public enum AccessoryComponentType {
    CARD,
    INTERACTION,
    PRINTER,
    BARCODE_SCANNER,
    TIPPING,
    MOTO,
    EBT
}
