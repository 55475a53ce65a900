/*
 * Defines the callbacks for MOTO card entry, adding order type, CVV, postal code, street number,
 * expiry date, review and confirmation steps to the shared PAN steps. Each step delivers its
 * result through an onSuccess callback instead of returning it. The CVV methods follow the same
 * pattern as the PAN methods: prepare with screen coordinates, report length changes, then
 * process.
 */
package io.mpos.accessories.components.interaction

import io.mpos.accessories.components.interaction.callbacks.SkippableReturn
import io.mpos.accessories.components.interaction.callbacks.SkippableValueReturn
import io.mpos.accessories.components.interaction.callbacks.ValueReturn
import io.mpos.accessories.components.interaction.moto.MotoType
import io.mpos.shared.accessories.SecureFieldUiConfiguration

interface MotoInteraction : GenericInteraction {

    fun collectOrderType(onSuccess: (ValueReturn<MotoType>) -> Unit)
    fun prepareForCvvInput(skippable: Boolean, onSuccess: (ScreenCoordinates) -> Unit)
    /**
     * Unlike the PAN length callback, this one also receives whether the current length is valid.
     */
    fun cvvInputLengthChanged(length: Int, isValidLength: Boolean)
    fun processCvvInput(onSuccess: (SkippableReturn) -> Unit)
    fun secureKeyboardActionTriggered(secureKeyboardAction: SecureKeyboardAction)
    fun collectPostCode(skippable: Boolean, onSuccess: (SkippableValueReturn<String>) -> Unit)
    fun collectStreetNumber(skippable: Boolean, onSuccess: (SkippableValueReturn<String>) -> Unit)
    fun collectExpiryDate(onSuccess: (ValueReturn<ExpiryDate>) -> Unit)
    fun reviewMotoData(cardData: CardData, postalCode: String?, streetNumber: String?, onSuccess: (ValueReturn<Unit>) -> Unit)
    fun showConfirmationScreen(confirmationTextLine1: String, confirmationTextLine2: String, onSuccess: (ValueReturn<Unit>) -> Unit)
    fun collectSecureFieldUiConfiguration(onSuccess: (ValueReturn<SecureFieldUiConfiguration>) -> Unit)
}
