/*
 * Adds gift card steps to the shared PAN callbacks: an optionally skippable extended account
 * number prompt and secure keyboard action notices.
 */
package io.mpos.accessories.components.interaction

import io.mpos.accessories.components.interaction.callbacks.SkippableValueReturn

interface GiftCardInteraction : GenericInteraction {
    fun collectGiftcardExtendedAccountNumber(skippable: Boolean, onSuccess: (SkippableValueReturn<String>) -> Unit)
    fun secureKeyboardActionTriggered(secureKeyboardAction: SecureKeyboardAction)
}
