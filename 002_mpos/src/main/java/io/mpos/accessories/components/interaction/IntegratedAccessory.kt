/*
 * Lets an accessory receive the payment app's handlers for MOTO, EBT, tipping and gift card
 * interactions.
 */
package io.mpos.accessories.components.interaction

import io.mpos.accessories.components.interaction.tipping.TippingInteraction
import java.lang.ref.WeakReference

interface IntegratedAccessory {
	/**
	 * Each handler arrives weakly held, so get() may return null once the app releases it.
	 */
	fun setMotoInteraction(motoInteraction: WeakReference<MotoInteraction>)
	fun setEbtInteraction(ebtInteraction: WeakReference<EbtInteraction>)
	fun setTippingInteraction(tippingInteraction: WeakReference<TippingInteraction>)
	fun setGiftCardInteraction(giftCardInteraction: WeakReference<GiftCardInteraction>)
}
