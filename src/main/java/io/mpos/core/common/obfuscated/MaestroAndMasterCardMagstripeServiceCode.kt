/*
 * Magstripe service code variant that treats goods and services as allowed whenever the
 * transaction's clearing institute matches the constant checked below. In every other case it uses
 * the default service-code check.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.paymentdetails.MagstripeInformation

class MaestroAndMasterCardMagstripeServiceCode(serviceCode: String, private val magstripeInformation: MagstripeInformation) : DefaultMagstripeServiceCode(serviceCode) {

    /**
     * Recomputed on each access from the current MagstripeInformation, so later changes to the
     * transaction are picked up, including in toString.
     */
    private val isBarclaycardHisoCleared: Boolean
        get() = checkClearingInstitute(magstripeInformation)

    private fun checkClearingInstitute(magstripeInformation: MagstripeInformation): Boolean {
        // Any null link in transaction, clearingDetails or institute gives null, which never
        // equals the constant, so the check returns false.
        val clearingInstitute = magstripeInformation.transaction?.clearingDetails?.institute
        return clearingInstitute == "BARCLAYCARD_HISO"
    }

    override fun serviceCodeIndicatesGoodsAndServicesAllowed(): Boolean {
        return isBarclaycardHisoCleared || super.serviceCodeIndicatesGoodsAndServicesAllowed()
    }

    override fun toString(): String {
        return "MaestroAndMasterCardMagstripeServiceCode{" +
                "isClearingInstituteBarclaycardHiso=$isBarclaycardHisoCleared" +
                ", super=${super.toString()}" +
                '}'
    }
}
