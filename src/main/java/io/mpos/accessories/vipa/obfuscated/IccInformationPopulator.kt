/*
 * Copies SRED data, the SRED key serial number and track 2 details from a VIPA ICC data list into
 * an IccInformation. Each tag uses the first primitive item found, and a field is left untouched
 * when its tag is absent.
 */
package io.mpos.accessories.vipa.obfuscated

import io.mpos.shared.paymentdetails.IccInformation
import io.mpos.shared.provider.CardHelper
import io.mpos.specs.bertlv.TLVHelper
import io.mpos.specs.bertlv.TlvObject
import io.mpos.specs.mpivipa.TagMpiVipaTrack2
import kotlin.jvm.JvmStatic

object IccInformationPopulator {

    /**
     * Updates the [IccInformation] object with information from the ICC data list.
     *
     * @param iccInformation The [IccInformation] to update.
     * @param iccData A list of ICC data fields as delivered by VIPA.
     */
    @JvmStatic
    fun populateFromIccData(iccInformation: IccInformation, iccData: List<TlvObject>) {
        val sredDataTlv = TLVHelper.findFirstPrimitiveItemInArray(VipaSredData.TAG_BYTES, iccData)
        if (sredDataTlv != null) {
            iccInformation.sredData = VipaSredData.fromTlv(sredDataTlv).valueAsString
        }
        val sredKsnTlv = TLVHelper.findFirstPrimitiveItemInArray(VipaSredKeySerialNumber.TAG_BYTES, iccData)
        if (sredKsnTlv != null) {
            iccInformation.sredKSN = VipaSredKeySerialNumber.fromTlv(sredKsnTlv).valueAsString
        }
        val track2Tlv = TLVHelper.findFirstPrimitiveItemInArray(VipaMagstripeNfcTrack2.TAG_BYTES, iccData)
        if (track2Tlv != null) {
            applyTrack2Data(VipaMagstripeNfcTrack2.fromTlv(track2Tlv).valueAsString, iccInformation)
        }
        // When both track 2 tags are present, this one is applied second. Its masked track 2
        // therefore overwrites the first, while the account number keeps the first value.
        val track2TagTlv = TLVHelper.findFirstPrimitiveItemInArray(TagMpiVipaTrack2.TAG_BYTES, iccData)
        if (track2TagTlv != null) {
            applyTrack2Data(TagMpiVipaTrack2.wrap(track2TagTlv).valueAsString, iccInformation)
        }
    }

    private fun applyTrack2Data(track2: String, iccInformation: IccInformation) {
        iccInformation.maskedTrack2 = CardHelper.maskTrack2Data(track2)
        // The account number is filled only when it is still null. A value set earlier, by the
        // caller or by the first track 2, is kept.
        if (iccInformation.maskedAccountNumber == null) {
            iccInformation.maskedAccountNumber =
                CardHelper.maskAccountNumber(CardHelper.parseAccountNumberFromTrack2(track2))
        }
    }
}
