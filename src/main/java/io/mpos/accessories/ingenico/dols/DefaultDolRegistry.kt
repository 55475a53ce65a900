/*
 * Defines the default registry's reference lists. A shared base of EMV references plus Ingenico's
 * terminal decision serves as the amount and response lists. The online list adds the Ingenico
 * online PIN and OnlinePinKsn to that base. ContactlessDolRegistry builds on these same lists, so
 * changes here also reach contactless serialization.
 */
package io.mpos.accessories.ingenico.dols

import io.mpos.tlv.references.Emv
import io.mpos.tlv.references.Ingenico
import io.mpos.tlv.references.TlvReference

object DefaultDolRegistry : DolRegistry {
    /**
     * amountDol and responseDol are this same list object, so adding or removing an entry changes
     * both. onlineDol is copied from this list once, when the object initializes.
     */
    private val baseReferences = listOf<TlvReference>(
            Emv.DedicatedFileName,
            Emv.ApplicationIdentifierTerminal,
            Emv.ApplicationIdentifierCard,
            Emv.ApplicationLabel,
            Emv.ApplicationPreferredLabel,
            Emv.CardHolderName,
            Emv.ApplicationCryptogram,
            Emv.CryptogramInformationData,
            Emv.ApplicationTransactionCounter,
            Emv.Track2EquivalentData,
            Emv.Pan,
            Emv.ApplicationInterchangeProfile,
            Emv.AuthorizationResponseCode,
            Emv.TerminalVerificationResults,
            Emv.TransactionStatusInformation,
            Emv.TransactionType,
            Emv.CurrencyCode,
            Emv.AuthorizedAmount,
            Emv.IssuerActionCodeDefault,
            Emv.IssuerActionCodeDenial,
            Emv.IssuerActionCodeOnline,
            Emv.IssuerApplicationData,
            Emv.TerminalCapabilities,
            Emv.CardholderVerificationMethodResults,
            Emv.TerminalType,
            Emv.UnpredictableNumber,
            Emv.ApplicationExpirationDate,
            Emv.ApplicationEffectiveDate,
            Emv.ServiceCode,
            Emv.PanSequenceNumber,
            Emv.ApplicationUsageControl,
            Emv.ApplicationVersionNumberChip,
            Emv.ApplicationVersionNumberTerminal,
            Emv.IssuerCodeTableIndex,
            Emv.CardholderVerificationMethodList,
            Emv.AcquirerIdentifier,
            Emv.TerminalFloorLimit,
            Emv.TerminalCountryCode,
            Emv.OtherAmount,
            Emv.InterfaceDeviceSerialNumber,
            Emv.TransactionSequenceCounter,
            Emv.IssuerCountryCode,
            Emv.TransactionDate,
            Emv.TransactionTime,
            Emv.DataAuthenticationCode,
            Emv.TransactionCategoryCode,
            Emv.PosEntryMode,
            Ingenico.TerminalDecision
    )

    override val amountDol = baseReferences

    /**
     * Plus builds a new list, so the online list is the base entries followed by the two PIN
     * entries, and baseReferences itself is not altered.
     */
    override val onlineDol = baseReferences + listOf<TlvReference>(
            Ingenico.OnlinePin,
            Ingenico.OnlinePinKsn
    )

    override val responseDol = baseReferences
}
