/*
 * Two states: sending, or delaying after the backend was unavailable.
 */
package io.mpos.core.common.obfuscated

internal enum class SendState {

    SENDING, DELAY_AFTER_BACKEND_UNAVAILABLE
}
