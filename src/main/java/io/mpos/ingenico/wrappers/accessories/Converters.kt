/*
 * Collects one-way mappings between the Ingenico library's models and the SDK's models for the
 * wrappers. Most are when expressions over enums or sealed types, so an unmapped new case fails to
 * compile. The currency mapping and the connection-state mapping instead go by enum name.
 */
package io.mpos.ingenico.wrappers.accessories

import io.mpos.accessories.AccessoryType
import io.mpos.provider.ProviderMode
import io.mpos.shared.accessories.AccessoryConnectionState
import io.mpos.shared.accessories.AccessoryDetails
import io.mpos.shared.accessories.AccessoryFamily
import io.mpos.shared.accessories.DefaultAccessoryDetails
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import io.mpos.shared.accessories.modules.AccessoryCardProcessingModule
import io.mpos.shared.core.toDecimalNumber
import io.mpos.shared.transactions.Amount
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.Currency
import java.util.EnumSet

/*
 * Conversions between the Ingenico library's models and the SDK's, for the wrappers.
 */

/**
 * The SDK's accessory details for the library's. The accessory type is set by the caller.
 */
internal object AccessoryDetailsConverter {
    /**
     * Copies the serial number, OS version and software version unchanged; the last constructor
     * argument is an empty string for every accessory.
     */
    fun convert(details: AccessoryDetails): DefaultAccessoryDetails =
        DefaultAccessoryDetails(details.serialNumber, details.osVersion, details.softwareVersion, "")
}

/**
 * The SDK's accessory type for a family. The SDK names no Ingenico types, so Ingenico devices (and
 * the families without a type of their own) are UNKNOWN.
 */
internal object AccessoryFamilyConverter {
    /**
     * Exhaustive over the sealed family, and each subtype's nullable type maps null to UNKNOWN.
     * Example: Miura with type M010 gives MIURA_M010, while Miura with no type gives UNKNOWN.
     */
    fun convert(family: AccessoryFamily): AccessoryType = when (family) {
        AccessoryFamily.Mock -> AccessoryType.MOCK
        is AccessoryFamily.Miura -> when (family.type) {
            AccessoryFamily.Miura.Type.Shuttle -> AccessoryType.MIURA_SHUTTLE
            AccessoryFamily.Miura.Type.M010 -> AccessoryType.MIURA_M010
            AccessoryFamily.Miura.Type.M007 -> AccessoryType.MIURA_M007
            null -> AccessoryType.UNKNOWN
        }
        is AccessoryFamily.VerifoneVipa -> when (family.type) {
            AccessoryFamily.VerifoneVipa.Type.E355 -> AccessoryType.VERIFONE_E355_VIPA
            AccessoryFamily.VerifoneVipa.Type.VX820 -> AccessoryType.VERIFONE_VX820_VIPA
            null -> AccessoryType.UNKNOWN
        }
        is AccessoryFamily.VerifoneESeries -> when (family.type) {
            // The E-series models map to types whose names end in _VIPA, like the VerifoneVipa
            // models.
            AccessoryFamily.VerifoneESeries.Type.E315 -> AccessoryType.VERIFONE_E315_VIPA
            AccessoryFamily.VerifoneESeries.Type.E335 -> AccessoryType.VERIFONE_E335_VIPA
            null -> AccessoryType.UNKNOWN
        }
        is AccessoryFamily.BBPOS, is AccessoryFamily.Ingenico -> AccessoryType.UNKNOWN
    }
}

/**
 * valueOf throws IllegalArgumentException when the JVM enum has no constant of the same name,
 * unlike the reverse mapping in the adapter, which falls back to UNKNOWN.
 */
internal fun AccessoryConnectionState.toJvm(): io.mpos.accessories.AccessoryConnectionState =
    io.mpos.accessories.AccessoryConnectionState.valueOf(name)

/**
 * Magstripe is matched by type with is, the other card types by equality; Nfc has no JVM
 * counterpart and becomes UNKNOWN.
 */
internal fun AccessoryCardProcessingModule.CardType.toJvm(): AbstractCardProcessingModule.CardType = when (this) {
    is AccessoryCardProcessingModule.CardType.Magstripe -> AbstractCardProcessingModule.CardType.MAGSTRIPE
    AccessoryCardProcessingModule.CardType.Emv -> AbstractCardProcessingModule.CardType.EMV
    AccessoryCardProcessingModule.CardType.Icc -> AbstractCardProcessingModule.CardType.ICC
    AccessoryCardProcessingModule.CardType.Nfc -> AbstractCardProcessingModule.CardType.UNKNOWN
}

/**
 * Each library EMV error has its own JVM constant, so only Unknown maps to UNKNOWN.
 */
internal fun AccessoryCardProcessingModule.EmvErrorType.toJvm(): AbstractCardProcessingModule.EmvErrorType = when (this) {
    AccessoryCardProcessingModule.EmvErrorType.Unknown -> AbstractCardProcessingModule.EmvErrorType.UNKNOWN
    AccessoryCardProcessingModule.EmvErrorType.CardNotResponding -> AbstractCardProcessingModule.EmvErrorType.CARD_NOT_RESPONDING
    AccessoryCardProcessingModule.EmvErrorType.CardIccError -> AbstractCardProcessingModule.EmvErrorType.CARD_ICC_ERROR
    AccessoryCardProcessingModule.EmvErrorType.CardNotSupported -> AbstractCardProcessingModule.EmvErrorType.CARD_NOT_SUPPORTED
    AccessoryCardProcessingModule.EmvErrorType.InterfaceDisabled -> AbstractCardProcessingModule.EmvErrorType.INTERFACE_DISABLED
    AccessoryCardProcessingModule.EmvErrorType.InterfaceSwitchToIccMsrRequired -> AbstractCardProcessingModule.EmvErrorType.INTERFACE_SWITCH_TO_ICC_MSR_REQUIRED
    AccessoryCardProcessingModule.EmvErrorType.InterfaceSwitchToIccRequired -> AbstractCardProcessingModule.EmvErrorType.INTERFACE_SWITCH_TO_ICC_REQUIRED
}

internal fun AccessoryCardProcessingModule.FallbackStatus.toJvm(): AbstractCardProcessingModule.FallbackStatus = when (this) {
    AccessoryCardProcessingModule.FallbackStatus.Unknown -> AbstractCardProcessingModule.FallbackStatus.UNKNOWN
    AccessoryCardProcessingModule.FallbackStatus.Allowed -> AbstractCardProcessingModule.FallbackStatus.ALLOWED
    AccessoryCardProcessingModule.FallbackStatus.NotAllowed -> AbstractCardProcessingModule.FallbackStatus.NOT_ALLOWED
}

/**
 * Covers both library reasons; a new reason would leave this when non-exhaustive and stop it
 * compiling.
 */
internal fun AccessoryCardProcessingModule.CancelReason.toCancelReason(): AbstractCardProcessingModule.CancelReason = when (this) {
    AccessoryCardProcessingModule.CancelReason.CardRemoved -> AbstractCardProcessingModule.CancelReason.CARD_REMOVED
    AccessoryCardProcessingModule.CancelReason.UserCanceled -> AbstractCardProcessingModule.CancelReason.USER_CANCELED
}

/**
 * Maps each JVM interface to the library's and collects the results into a new set, leaving the
 * EnumSet untouched. Example: {ICC, NFC} becomes {Icc, Nfc}, and an empty set gives an empty set.
 */
internal fun EnumSet<AbstractCardProcessingModule.ActiveInterface>.toInterfaces(): Set<AccessoryCardProcessingModule.ActiveInterface> =
    mapTo(mutableSetOf()) {
        when (it) {
            AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE -> AccessoryCardProcessingModule.ActiveInterface.Magstripe
            AbstractCardProcessingModule.ActiveInterface.ICC -> AccessoryCardProcessingModule.ActiveInterface.Icc
            AbstractCardProcessingModule.ActiveInterface.NFC -> AccessoryCardProcessingModule.ActiveInterface.Nfc
        }
    }

/**
 * The library knows test and live only: the live modes are Live, every other mode is Test.
 */
internal fun ProviderMode.toProviderMode(): io.mpos.shared.transactions.ProviderMode =
    if (isLive()) io.mpos.shared.transactions.ProviderMode.Live else io.mpos.shared.transactions.ProviderMode.Test

/**
 * Matches by enum name, so a currency the library lacks becomes UNKNOWN instead of throwing.
 * Example: a constant named EUR maps only if the library also has a constant named EUR.
 */
internal fun Currency.toMpCurrency(): io.mpos.platform.currency.Currency =
    io.mpos.platform.currency.Currency.values().firstOrNull { it.name == name } ?: io.mpos.platform.currency.Currency.UNKNOWN

/**
 * The transaction's amount in its currency.
 */
internal fun DefaultTransaction.toMpAmount(): Amount = Amount(amount.toDecimalNumber(), currency.toMpCurrency())
