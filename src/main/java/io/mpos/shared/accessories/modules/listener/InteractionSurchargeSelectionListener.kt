/*
 * Internal callbacks for a surcharge choice on an accessory: success, failure with error, or
 * abort.
 */
package io.mpos.shared.accessories.modules.listener

import io.mpos.accessories.Accessory
import io.mpos.errors.MposError

internal interface InteractionSurchargeSelectionListener {
    fun success(accessory: Accessory)
    fun failure(accessory: Accessory, error: MposError)
    fun aborted(accessory: Accessory)
}
