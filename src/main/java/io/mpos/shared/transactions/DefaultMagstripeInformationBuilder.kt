package io.mpos.shared.transactions

import io.mpos.shared.provider.CardHelper
import io.mpos.util.HexString

/**
 * Builds the magstripe information of a swiped card from its ASCII track 2, keeping only the masked
 * track 2; the reader sets the SRED data and KSN afterwards.
 */
class DefaultMagstripeInformationBuilder : MagstripeInformation.Builder {
    override fun build(track2: String): MagstripeInformation =
        DefaultMagstripeInformation(CardHelper.maskTrack2Data(track2) ?: "")
}

private class DefaultMagstripeInformation(override val maskedTrack2: String) : MagstripeInformation {
    override var sredData: HexString = HexString.empty
    override var sredKsn: HexString = HexString.empty
}
