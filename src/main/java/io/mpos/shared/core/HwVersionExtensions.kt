/*
 * Maps the hardware version from a ReadVersionResponse to the shared AccessoryFamily. Each listed
 * model maps to an Ingenico family type.
 */
package io.mpos.shared.core

import io.mpos.accessories.ingenico.commands.ram.ReadVersionResponse
import io.mpos.shared.accessories.AccessoryFamily

internal fun ReadVersionResponse.HwVersion.accessoryFamily() = when (this) {
    // Ipp350 has no type of its own and is grouped with Link2500.
    ReadVersionResponse.HwVersion.Ipp350 -> AccessoryFamily.Ingenico(AccessoryFamily.Ingenico.Type.Link2500)
    ReadVersionResponse.HwVersion.Link2500 -> AccessoryFamily.Ingenico(AccessoryFamily.Ingenico.Type.Link2500)
    ReadVersionResponse.HwVersion.Lane3000 -> AccessoryFamily.Ingenico(AccessoryFamily.Ingenico.Type.Lane3000)
    ReadVersionResponse.HwVersion.Lane5000 -> AccessoryFamily.Ingenico(AccessoryFamily.Ingenico.Type.Lane5000)
    ReadVersionResponse.HwVersion.Move5000 -> AccessoryFamily.Ingenico(AccessoryFamily.Ingenico.Type.Move5000)
}
