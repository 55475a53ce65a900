/*
 * Asks the terminal to wait for a card swipe, a card insertion or a key press, and turns the
 * reported event into a card detection result. The requested interfaces become wait events, and a
 * key press is always added to them. An insertion gives an EMV result and a key press gives a user
 * cancel. A swipe sends a second command for the encrypted data status, whose KSN is used to
 * attach SRED data to magstripe information built from track 2. Any command error becomes a
 * Failure carrying that error.
 */
package io.mpos.accessories.ingenico.handlers

import io.mpos.accessories.ingenico.commands.interfaces.Handler
import io.mpos.accessories.ingenico.commands.ram.DetectCardResponse
import io.mpos.accessories.ingenico.commands.ram.EncryptedDataStatusCommand
import io.mpos.accessories.ingenico.commands.ram.EncryptedDataStatusResponse
import io.mpos.accessories.ingenico.commands.ram.WaitForEventCommand
import io.mpos.accessories.ingenico.util.formatter.sredDataFormatter
import io.mpos.shared.Result
import io.mpos.shared.accessories.modules.AccessoryCardProcessingModule
import io.mpos.shared.transactions.magstripeInformationBuilder
import io.mpos.util.HexString
import io.mpos.util.toAsciiString

internal class DetectCardHandler(private val commandHandler: Handler) {

    suspend fun detectCard(
        activeInterfaces: Set<AccessoryCardProcessingModule.ActiveInterface>,
        optOut: AccessoryCardProcessingModule.OptOut
    ): AccessoryCardProcessingModule.DetectCardResult {
        // For example, {Magstripe, Nfc} maps to {KeyPress, CardSwipe}, because NFC has no matching
        // wait event.
        val events = mapEvents(activeInterfaces)

        return when (val result = commandHandler.handleCommand(WaitForEventCommand(events))) {
            is Result.Value -> handleResponse(result.value)
            is Result.Error -> AccessoryCardProcessingModule.DetectCardResult.Failure(result.error)
        }
    }

    private fun mapEvents(interfaces: Set<AccessoryCardProcessingModule.ActiveInterface>): Set<WaitForEventCommand.Event> {
        // A key press is always awaited so that the user can cancel
        var events = mutableSetOf(WaitForEventCommand.Event.KeyPress)
        interfaces.forEach {
            mapEvent(it)?.let { mappedEvent -> events.add(mappedEvent) }
        }
        return events
    }

    private fun mapEvent(activeInterface: AccessoryCardProcessingModule.ActiveInterface): WaitForEventCommand.Event? {
        return when (activeInterface) {
            AccessoryCardProcessingModule.ActiveInterface.Magstripe -> WaitForEventCommand.Event.CardSwipe
            AccessoryCardProcessingModule.ActiveInterface.Icc -> WaitForEventCommand.Event.CardInsert
            // NFC returns null, so it adds nothing to the set of awaited events.
            AccessoryCardProcessingModule.ActiveInterface.Nfc -> null
        }
    }

    private suspend fun handleResponse(response: DetectCardResponse): AccessoryCardProcessingModule.DetectCardResult {
        return when (response) {
            is DetectCardResponse.Swiped -> readMagstripe(response.track2)
            is DetectCardResponse.Inserted -> AccessoryCardProcessingModule.DetectCardResult.Success(AccessoryCardProcessingModule.CardType.Emv)
            is DetectCardResponse.KeyPressed -> AccessoryCardProcessingModule.DetectCardResult.Cancel(AccessoryCardProcessingModule.CancelReason.UserCanceled)
        }
    }

    private suspend fun readMagstripe(track2: HexString): AccessoryCardProcessingModule.DetectCardResult {
        // The encrypted data status is only requested after a swipe. Its ksnWithExtension feeds
        // both SRED fields, so an error here fails the whole detection even though track 2 was
        // already read.
        return when (val result = commandHandler.handleCommand(EncryptedDataStatusCommand)) {
            is Result.Value -> {
                val information = magstripeInformationBuilder.build(track2.toAsciiString())

                information.apply {
                    sredData = sredDataFormatter.magstripe(result.value.ksnWithExtension, track2)
                    // When the formatter yields no KSN, an empty hex string is stored instead of
                    // null.
                    sredKsn = sredDataFormatter.ksn(result.value.ksnWithExtension) ?: HexString.empty
                }
                Result.Value(information)
            }

            is Result.Error -> result
        }.let {
            // The intermediate Result joins the success and error paths, so a status command error
            // maps to Failure with the same error.
            when (it) {
                is Result.Value -> AccessoryCardProcessingModule.DetectCardResult.Success(AccessoryCardProcessingModule.CardType.Magstripe(it.value))
                is Result.Error -> AccessoryCardProcessingModule.DetectCardResult.Failure(it.error)
            }
        }
    }
}
