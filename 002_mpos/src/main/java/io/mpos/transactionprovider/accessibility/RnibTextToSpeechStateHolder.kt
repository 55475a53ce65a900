/*
 * Holds the text-to-speech enabled flag and reports every assignment to a single listener, which
 * is also called at once with the current value.
 */
package io.mpos.transactionprovider.accessibility

open class RnibTextToSpeechStateHolder {

    private var isEnabledListener: ((Boolean) -> Unit)? = null

    var enabled = false
        set(value) {
            // The listener runs before the field changes, so reading enabled inside it gives the
            // old value.
            isEnabledListener?.let { it(value) }
            field = value
        }


    fun setIsEnabledListener(listener: (Boolean) -> Unit) {
        isEnabledListener = listener
        listener(enabled)
    }
}
