/*
 * Magstripe card data: a masked track 2 plus mutable SRED fields, created through a Builder.
 */
package io.mpos.shared.transactions

import io.mpos.util.HexString

interface MagstripeInformation {
    val maskedTrack2: String
    var sredData: HexString
    var sredKsn: HexString

    interface Builder {
        fun build(
            track2: String = ""
        ): MagstripeInformation
    }
}
