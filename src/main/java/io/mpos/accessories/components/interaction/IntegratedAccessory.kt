/*
 * Lets an accessory receive its MOTO, tipping and gift card interaction handlers as weak
 * references, so the accessory does not keep them alive.
 */
package io.mpos.accessories.components.interaction

import io.mpos.accessories.components.interaction.tipping.TippingInteraction
import java.lang.ref.WeakReference

interface IntegratedAccessory {
    fun setMotoInteraction(motoInteraction: WeakReference<MotoInteraction?>)
    fun setTippingInteraction(tippingInteraction: WeakReference<TippingInteraction?>)
    fun setGiftCardInteraction(giftCardInteraction: WeakReference<GiftCardInteraction?>)
}
