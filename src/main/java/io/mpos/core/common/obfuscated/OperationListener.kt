/*
 * Callback that receives DetectionState results through onResult and a completion signal through
 * onFinished.
 */
package io.mpos.core.common.obfuscated

interface OperationListener {
    fun onResult(detectionState: DetectionState)
    fun onFinished()
}
