package io.mpos.ingenico.wrappers.magstripe

import io.mpos.shared.transactions.MagstripeInformation

/**
 * Holds the mapper from the Ingenico library's magstripe information to the SDK's.
 */
object MagstripeMapperHolder {
    val mapper = MagstripeMapper()
}

/**
 * Builds the SDK's magstripe information from the masked track 2 (which also gives the account
 * number and service code) and carries the SRED data and KSN over as hex text.
 */
class MagstripeMapper {
    fun map(information: MagstripeInformation): io.mpos.shared.paymentdetails.MagstripeInformation =
        io.mpos.shared.paymentdetails.MagstripeInformation(information.maskedTrack2).also {
            it.sredData = information.sredData.toString()
            it.sredKSN = information.sredKsn.toString()
        }
}
