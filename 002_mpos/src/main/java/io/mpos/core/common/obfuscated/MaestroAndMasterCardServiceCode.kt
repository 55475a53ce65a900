/*
 * Service code for Maestro and Mastercard magstripe data. It treats goods and services as allowed
 * when the magstripe transaction clears through one specific institute, and otherwise falls back
 * to the base ServiceCode rule.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.paymentdetails.MagstripeInformation

internal class MaestroAndMasterCardServiceCode(
        serviceCode: String,
        private val magstripeInformation: MagstripeInformation
) : ServiceCode(serviceCode) {

    private val isBarclaycardHiso: Boolean
        get() {
            return isBarclaycardHiso(magstripeInformation)
        }

    private fun isBarclaycardHiso(magstripeInformation: MagstripeInformation): Boolean {
        // A null transaction, clearing details or institute makes this false.
        return when (magstripeInformation.transaction?.clearingDetails?.institute) {
            "BARCLAYCARD_HISO" -> true
            else -> false
        }
    }

    override fun serviceCodeIndicatesGoodsAndServicesAllowed(): Boolean {
        return isBarclaycardHiso || super.serviceCodeIndicatesGoodsAndServicesAllowed()
    }

    override fun toString(): String {
        return "MaestroAndMasterCardMagstripeServiceCode{" +
                "isClearingInstituteBarclaycardHiso=" + isBarclaycardHiso +
                ", super=" + super.toString() +
                "}"
    }
}
