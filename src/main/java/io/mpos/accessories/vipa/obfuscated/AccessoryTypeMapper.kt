/*
 * Maps a terminal model name to its AccessoryType by exact, case-sensitive match. "P400" and
 * "P400Plus" share one type, and any other name yields UNKNOWN.
 */
package io.mpos.accessories.vipa.obfuscated

import io.mpos.accessories.AccessoryType
import kotlin.jvm.JvmStatic

object AccessoryTypeMapper {

    @JvmStatic
    fun fromModelName(type: String): AccessoryType {
        when (type) {
            "E355" -> return AccessoryType.VERIFONE_E355_VIPA
            "M400" -> return AccessoryType.VERIFONE_M400_VIPA
            "P400", "P400Plus" -> return AccessoryType.VERIFONE_P400_VIPA
            "VX820" -> return AccessoryType.VERIFONE_VX820_VIPA
            else -> return AccessoryType.UNKNOWN
        }
    }
}
