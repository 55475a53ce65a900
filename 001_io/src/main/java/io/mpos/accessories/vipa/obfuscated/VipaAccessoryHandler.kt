/*
 * Aborts the terminal's current operation and provides static helpers that map battery reports,
 * search TLV objects, hash bytes and read the customer verification result. start sends an abort.
 * Because onCommandComplete ignores matched responses, the outcome is decided only in
 * onUnexpectedResponse or onError, and each of these makes one callback call.
 */
package io.mpos.accessories.vipa.obfuscated

import io.mpos.accessories.AccessoryBatteryState
import io.mpos.accessories.vipa.AccessoryIo
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed
import io.mpos.specs.bertlv.ConstructedTlv
import io.mpos.specs.bertlv.PrimitiveTlv
import io.mpos.specs.bertlv.TLVHelper
import io.mpos.specs.bertlv.TlvObject
import io.mpos.specs.helper.ByteHelper

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

open class VipaAccessoryHandler(private val vipaConnection: AccessoryIo,
                                private val callback: CommandCallback) : VipaStepHandler {

    override val commands: Collection<VipaCommand>
        get() = listOf<VipaCommand>(SolicitedEmptyCommand(), VipaUnsolicitedTagCommand())

    override fun start() {
        vipaConnection.sendCommand(AbortState())
    }

    override fun onCommandComplete(response: VipaResponse, command: VipaCommand) {

    }

    /**
     * Any other status word is reported as an accessory error that carries both status bytes in
     * hex.
     */
    override fun onUnexpectedResponse(response: VipaResponse) {
        // Status word 9F41 confirms the abort
        if (response.sw1 == 0x9F.toByte() && response.sw2 == 0x41.toByte()) {
            callback.onComplete()
        } else {
            callback.onError(DefaultMposError(ErrorType.ACCESSORY_ERROR,
                    String.format("Reason: '%s', Vipa message SW:%s%s",
                            "Abort scanner failed",
                            ByteHelper.toHexString(response.sw1),
                            ByteHelper.toHexString(response.sw2))))
        }
    }

    override fun onError(error: MposError) {
        callback.onError(error)
    }

    companion object {
        @JvmStatic
        fun toBatteryState(chargeLevel: BatteryReport.ChargeLevel, powerSource: BatteryReport.PowerSource): AccessoryBatteryState {
            // Only BATTERY or POWER_SUPPLY looks at the charge level, e.g. BATTERY with
            // WARNING_LEVEL gives CRITICAL. Any level or source not listed gives UNKNOWN.
            return when (powerSource) {
                BatteryReport.PowerSource.BATTERY, BatteryReport.PowerSource.POWER_SUPPLY -> when (chargeLevel) {
                    BatteryReport.ChargeLevel.COMMS_ERROR, BatteryReport.ChargeLevel.UNKNOWN -> AccessoryBatteryState.UNKNOWN
                    BatteryReport.ChargeLevel.CHARGING -> AccessoryBatteryState.CHARGING
                    BatteryReport.ChargeLevel.FULL -> AccessoryBatteryState.FULL
                    BatteryReport.ChargeLevel.WARNING_LEVEL -> AccessoryBatteryState.CRITICAL
                    else -> AccessoryBatteryState.UNKNOWN
                }
                BatteryReport.PowerSource.UNKNOWN -> AccessoryBatteryState.UNKNOWN
                else -> AccessoryBatteryState.UNKNOWN
            }
        }

        @JvmStatic
        fun findItemByTag(obj: TlvObject, tag: ByteArray): TlvObject? {
            if (obj is ConstructedTlv) {
                return obj.items.firstOrNull { tag.contentEquals(it.tagBytes) }
            } else if (obj is PrimitiveTlv) {
                return when (tag.contentEquals(obj.tagBytes)) {
                    true -> obj
                    else -> null
                }
            }
            return null
        }

        @JvmStatic
        fun md5(bytes: ByteArray): ByteArray? {
            try {
                val instance = MessageDigest.getInstance("MD5")
                instance.update(bytes)
                return instance.digest()
            } catch (e: NoSuchAlgorithmException) {
                return null
            }

        }

        @JvmStatic
        fun parseCustomerVerification(list: List<TlvObject>): PaymentDetailsCustomerVerificationDetailed {
            val verificationTlv = TLVHelper.findFirstPrimitiveItemInArray(ContactlessTransactionStatusResult.TAG_BYTES, list)
            if (verificationTlv != null) {
                // Indexing the value at 3 requires the found value to hold at least four bytes.
                val verificatonResult = ContactlessTransactionStatusResult.fromTlv(verificationTlv)
                // Byte 3 of the value carries the customer verification flags
                val customerVerification = verificatonResult.value[3]
                // The flags are tested in a fixed order, so 0x10 wins over the others and 0x01
                // wins over 0x02: 0x13 gives CUSTOMER_DEVICE, 0x03 gives PIN_ONLINE and 0x00 gives
                // NONE.
                return when {
                    (customerVerification.toInt() and 0x10) == 0x10 -> PaymentDetailsCustomerVerificationDetailed.CUSTOMER_DEVICE
                    (customerVerification.toInt() and 0x01) == 0x01 -> PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE
                    (customerVerification.toInt() and 0x02) == 0x02 -> PaymentDetailsCustomerVerificationDetailed.SIGNATURE
                    else -> PaymentDetailsCustomerVerificationDetailed.NONE
                }
            }
            // UNKNOWN means the tag was not found, unlike NONE, which means the tag was present
            // with none of the three flags set.
            return PaymentDetailsCustomerVerificationDetailed.UNKNOWN
        }
    }
}
