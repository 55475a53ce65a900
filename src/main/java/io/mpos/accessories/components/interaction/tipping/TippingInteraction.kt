package io.mpos.accessories.components.interaction.tipping

/**
 * The integrating app's tipping screen, which integrated accessories hand the tipping step to.
 */
interface TippingInteraction
