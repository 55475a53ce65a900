package io.mpos.shared.accessories.modules

import io.mpos.shared.util.MultiBuffer

/**
 * This Class can be read as data of files requested by an payment accessory. It contains a filename the payload
 * and a md5 checksum for the payload.
 */
data class AccessoryFile @JvmOverloads constructor(
        var filename: String,
        var payload: MultiBuffer?,
        var mD5: String? = null
)
