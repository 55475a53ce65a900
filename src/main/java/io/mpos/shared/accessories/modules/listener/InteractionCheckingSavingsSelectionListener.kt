/*
 * Reports how an Interac account-type choice ended: the chosen type or an error.
 */
package io.mpos.shared.accessories.modules.listener

import io.mpos.errors.MposError
import io.mpos.paymentdetails.InteracAccountType

interface InteractionCheckingSavingsSelectionListener {
    fun success(selected: InteracAccountType)
    fun failure(error: MposError)
}
