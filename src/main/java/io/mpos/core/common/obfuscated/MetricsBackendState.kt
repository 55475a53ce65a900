/*
 * Tells whether pending metrics are being sent or are waiting after the backend was unavailable.
 */
package io.mpos.core.common.obfuscated

enum class MetricsBackendState {
    SENDING, DELAY_AFTER_BACKEND_UNAVAILABLE,
}
