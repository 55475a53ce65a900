/*
 * Lists the secure keyboard actions: accepting a PAN or CVV, or aborting input.
 */
package io.mpos.accessories.components.interaction

sealed class SecureKeyboardAction {
    object AcceptPan : SecureKeyboardAction()
    object AcceptCvv : SecureKeyboardAction()
    object AbortInput : SecureKeyboardAction()
}
