/*
 * Describes an accessory component by its type, busy state and abort operation.
 */
package io.mpos.shared.accessories.components

interface AccessoryComponent {
    val type: AccessoryComponentType
    val isBusy: Boolean

    fun abort()
}
