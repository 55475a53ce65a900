/*
 * Callback for an order-type prompt: success with a nullable MotoType, aborted with a reason, plus
 * ErrorListener errors.
 */
package io.mpos.accessories.components.interaction.moto

import io.mpos.accessories.components.ErrorListener
import io.mpos.accessories.components.interaction.AbortReason

interface AskForOrderTypeListener : ErrorListener {

    fun success(orderType: MotoType?)
    fun aborted(abortReason: AbortReason)
}
