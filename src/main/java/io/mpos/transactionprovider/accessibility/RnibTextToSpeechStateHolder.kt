/*
 * Holds the shared speech-enabled flag and reports every assignment to a single listener.
 */
package io.mpos.transactionprovider.accessibility

class RnibTextToSpeechStateHolder {

    private var isEnabledListener: ((Boolean) -> Unit)? = null

    var enabled = false
        set(value) {
            // The listener runs before the field is stored, so reading enabled inside it still
            // gives the old value.
            isEnabledListener?.invoke(value)
            field = value
        }

    fun setIsEnabledListener(listener: (Boolean) -> Unit) {
        isEnabledListener = listener
        listener(enabled)
    }
}
