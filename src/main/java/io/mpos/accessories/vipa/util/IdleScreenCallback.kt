/*
 * Maps the idle-screen display result onto the final abort outcome.
 */
package io.mpos.accessories.vipa.util

import io.mpos.accessories.Accessory
import io.mpos.accessories.components.interaction.AbortReason
import io.mpos.errors.MposError
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener

internal class IdleScreenCallback(
    private val onComplete: (AbortOutcome) -> Unit
) : DisplayIdleScreenListener {

    override fun success(accessory: Accessory?) {
        // Displaying the idle screen counts as a user-aborted Success.
        onComplete(
            AbortOutcome.Success(AbortReason.USER_ABORTED)
        )
    }

    override fun failure(accessory: Accessory?, error: MposError?) {
        // The error is dropped, so callers only see Failure.
        onComplete(AbortOutcome.Failure)
    }
}
