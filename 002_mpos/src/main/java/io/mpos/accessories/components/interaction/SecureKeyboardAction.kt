/*
 * Closed set of secure keyboard choices: accept PAN, abort input, accept CVV.
 */
package io.mpos.accessories.components.interaction

sealed class SecureKeyboardAction {
	object AcceptPan : SecureKeyboardAction()
	object AbortInput : SecureKeyboardAction()
	object AcceptCvv: SecureKeyboardAction()
}
