/*
 * Defines the contract for an accessory: read-only descriptive properties, one module per
 * capability, and connect and disconnect operations that report outcomes through callbacks instead
 * of return values.
 */
package io.mpos.shared.accessories

import io.mpos.platform.errors.MposError
import io.mpos.platform.string.SdkLocale
import io.mpos.shared.accessories.modules.AccessoryCardProcessingModule
import io.mpos.shared.accessories.modules.AccessoryDisplayModule
import io.mpos.shared.accessories.modules.AccessoryInteractionModule
import io.mpos.shared.accessories.modules.AccessorySystemModule

/**
 * All types of accessories
 */
interface Accessory {
    val family: AccessoryFamily
        get

    val details: AccessoryDetails

    val locale: SdkLocale

    val state: AccessoryState

    val displayModule: AccessoryDisplayModule

    val systemModule: AccessorySystemModule

    val cardModule: AccessoryCardProcessingModule

    val interactionModule: AccessoryInteractionModule

    /**
     * Both callbacks default to no-ops, so a caller may omit either one and leave that outcome
     * unobserved.
     */
    fun connect(success: () -> Unit = {}, failure: (MposError) -> Unit = {})
    fun disconnect(success: () -> Unit = {}, failure: (MposError) -> Unit = {})
}
