/*
 * Shows text lines or the idle screen on an accessory, reporting each outcome through Result.
 */
package io.mpos.shared.accessories.modules

import io.mpos.shared.Result

interface AccessoryDisplayModule {
    var idleScreenText: List<String>
    suspend fun display(text: Iterable<String>): Result<Unit>
    suspend fun displayIdleScreen(): Result<Unit>
}
