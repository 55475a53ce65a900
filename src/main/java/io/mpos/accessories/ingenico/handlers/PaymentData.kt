/*
 * Wraps the TLV items from one card read, together with the key serial number with extension and
 * the active interface, and derives every card field once, at construction, from the first
 * matching tag. Missing text fields become empty strings and missing hex fields become empty
 * HexStrings, while PIN, PIN KSN, cardholder verification and entry mode stay null. Because the
 * fields are set by initializers in declaration order, fields built from others must stay below
 * them. byUpdatingTlv merges new items into a copy, which derives every field again.
 */
package io.mpos.accessories.ingenico.handlers

import io.mpos.accessories.ingenico.util.formatter.DefaultSredDataFormatter
import io.mpos.shared.core.CardholderVerification
import io.mpos.shared.core.cardholderVerification
import io.mpos.shared.transactions.Rid
import io.mpos.tlv.items.TlvItem
import io.mpos.tlv.items.filterPrivateOrSensitiveItems
import io.mpos.tlv.references.Emv
import io.mpos.tlv.references.Ingenico
import io.mpos.util.HexString

data class PaymentData(
    private val ksnWithExtension: HexString,
    val tlv: Iterable<TlvItem>,
    val activeInterface: ActiveInterface
) {
    // Placeholders, not read from the TLV and always empty
    val panSequenceNumber: HexString = HexString.empty
    val applicationExpirationDate: HexString = HexString.empty

    val applicationId: HexString = Rid.aidFromTlv(tlv)
    val applicationLabel: String = Emv.ApplicationLabel.firstValueIn(tlv).orEmpty()
    val applicationPreferredName: String = Emv.ApplicationPreferredLabel.firstValueIn(tlv).orEmpty()
    val cardHolderName: String = Emv.CardHolderName.firstValueIn(tlv).orEmpty()
    val track2EquivalentData: HexString = Emv.Track2EquivalentData.firstValueIn(tlv) ?: HexString.empty
    val pan: HexString = Emv.Pan.firstValueIn(tlv) ?: HexString.empty

    /**
     * Depends on track2EquivalentData being declared above, since initializers run top to bottom;
     * with no track 2 tag this gets an empty HexString.
     */
    val sred: HexString = DefaultSredDataFormatter.contact(ksnWithExtension, track2EquivalentData)
    val sredKsn: HexString = DefaultSredDataFormatter.ksn(ksnWithExtension) ?: HexString.empty

    val pin: HexString? = Ingenico.OnlinePin.firstValueIn(tlv)
    val pinKSN: HexString? = Ingenico.OnlinePinKsn.firstValueIn(tlv)

    /**
     * findCardholderVerification reads only its parameters and no fields, so it can be called
     * here, while the object is still being built.
     */
    val cardholderVerification: CardholderVerification? = findCardholderVerification(tlv, activeInterface)

    val entryMode: Emv.PosEntryMode.EntryMode? = Emv.PosEntryMode.firstValueIn(tlv)

    val emvData: EmvData = EmvData.fromTlv(tlv)

    /**
     * Contact reads the EMV CVM results tag and contactless reads an Ingenico tag; the when covers
     * both enum values, so adding an interface forces a new branch.
     */
    private fun findCardholderVerification(
        iterable: Iterable<TlvItem>,
        ai: ActiveInterface
    ): CardholderVerification? = when (ai) {
        ActiveInterface.Contact -> Emv.CardholderVerificationMethodResults.firstValueIn(iterable)?.cardholderVerification()
        ActiveInterface.Contactless -> Ingenico.ContactlessInformationOut.firstValueIn(iterable)?.cardholderVerification()
    }

    enum class ActiveInterface {
        Contact, Contactless;
    }

    /**
     * Items from newTlv replace old items with the same tag and come first. For example, old [A,
     * B] and new [B', C] give [B', C, A]. Duplicates inside newTlv are kept.
     */
    fun byUpdatingTlv(newTlv: Iterable<TlvItem>): PaymentData {
        val newTags = newTlv.map { it.tag }

        val originalTlvAfterRemoval: List<TlvItem> = tlv.filterNot { newTags.contains(it.tag) }

        return copy(tlv = newTlv + originalTlvAfterRemoval)
    }

    sealed class EmvData(val tags: List<TlvItem>) {

        class Arqc(tags: List<TlvItem>) : EmvData(tags)
        class Tc(tags: List<TlvItem>) : EmvData(tags)
        class Aac(tags: List<TlvItem>) : EmvData(tags)
        class NoCryptogram(tags: List<TlvItem>) : EmvData(tags)

        companion object {
            /**
             * The subtype comes from the cryptogram information data in the full TLV, while each
             * subtype carries only the filtered list. With no cryptogram tag the result is
             * NoCryptogram.
             */
            fun fromTlv(tlv: Iterable<TlvItem>): EmvData {
                val tags: List<TlvItem> = tlv.filterPrivateOrSensitiveItems()
                return when (Emv.CryptogramInformationData.firstValueIn(tlv)) {
                    null -> EmvData.NoCryptogram(tags)
                    Emv.CryptogramInformationData.Type.ARQC -> EmvData.Arqc(tags)
                    Emv.CryptogramInformationData.Type.AAC -> EmvData.Aac(tags)
                    Emv.CryptogramInformationData.Type.TC -> EmvData.Tc(tags)
                }
            }
        }
    }
}
