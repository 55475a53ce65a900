/*
 * Receives PIN entry events: start, progress, success, failure, cancellation and timeout.
 */
package io.mpos.shared.accessories.modules

interface PinInputProgressReporter {
    fun started()
    fun success()
    fun failed()
    fun cancelled()
    fun progress()
    fun timeout()
}
