/*
 * Lists the five kinds of component an accessory component can report.
 */
package io.mpos.shared.accessories.components

enum class AccessoryComponentType {
    BARCODE_SCANNER,
    PRINTER,
    LOG,
    TIPPING,
    INTERACTION
}
