/*
 * Forwards disable to the callback the manager registers, and does nothing when none is set.
 */
package io.mpos.transactionprovider.accessibility

open class RnibTextToSpeechDisabler() {

    var onDisabledFunction: (() -> Unit)? = null

    open fun disable() {
        onDisabledFunction?.let { it() }
    }
}
