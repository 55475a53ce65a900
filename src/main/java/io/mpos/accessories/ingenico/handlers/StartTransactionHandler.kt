/*
 * Runs one card payment on an Ingenico terminal and turns the terminal's replies into a single
 * StartTransactionResult. startTransaction first advances the transaction sequence counter. It
 * then gets a supplemental TLV, either from the terminal's feature variables or from a locally
 * prepared configuration. Next it sends StartTransactionCommand and branches on the response type.
 * Each branch that returns card data fetches the encrypted-data status for its KSN and wraps it
 * with the TLV in PaymentData. It may then hand control to the constructor callbacks for
 * identification, DCC amount and online authorisation before the terminal completes.
 * StopTransactionCommand follows every outcome that got as far as the start command.
 */
package io.mpos.accessories.ingenico.handlers

import io.mpos.accessories.ingenico.commands.interfaces.Handler
import io.mpos.accessories.ingenico.commands.ram.CompleteTransactionCommand
import io.mpos.accessories.ingenico.commands.ram.CompleteTransactionResponse
import io.mpos.accessories.ingenico.commands.ram.DisplayStyledTextCommand
import io.mpos.accessories.ingenico.commands.ram.EmvTransactionDataCommand
import io.mpos.accessories.ingenico.commands.ram.EmvTransactionDataResponse
import io.mpos.accessories.ingenico.commands.ram.EmvTransactionDataResponse.CardRequestsOnlineAuth
import io.mpos.accessories.ingenico.commands.ram.EmvTransactionDataResponse.PleaseCheckDocumentationForThisOne
import io.mpos.accessories.ingenico.commands.ram.EmvTransactionDataResponse.TransactionApproved
import io.mpos.accessories.ingenico.commands.ram.EmvTransactionDataResponse.TransactionDeclined
import io.mpos.accessories.ingenico.commands.ram.EncryptedDataStatusCommand
import io.mpos.accessories.ingenico.commands.ram.EncryptedDataStatusResponse
import io.mpos.accessories.ingenico.commands.ram.GetFeaturesTlvCommand
import io.mpos.accessories.ingenico.commands.ram.GetFeaturesTlvResponse
import io.mpos.accessories.ingenico.commands.ram.StartTransactionCommand
import io.mpos.accessories.ingenico.commands.ram.StartTransactionResponse
import io.mpos.accessories.ingenico.commands.ram.StartTransactionResponse.AidsList
import io.mpos.accessories.ingenico.commands.ram.StartTransactionResponse.AlternativeCardIcc
import io.mpos.accessories.ingenico.commands.ram.StartTransactionResponse.AmountDol
import io.mpos.accessories.ingenico.commands.ram.StartTransactionResponse.ContactlessCompletedOffline
import io.mpos.accessories.ingenico.commands.ram.StartTransactionResponse.ContactlessRequiresOnlineAuth
import io.mpos.accessories.ingenico.commands.ram.StartTransactionResponse.EmvError
import io.mpos.accessories.ingenico.commands.ram.StartTransactionResponse.KeyedCardData
import io.mpos.accessories.ingenico.commands.ram.StartTransactionResponse.Magstripe
import io.mpos.accessories.ingenico.commands.ram.StartTransactionResponse.MifareCardData
import io.mpos.accessories.ingenico.commands.ram.StartTransactionResponse.OdcvmRequested
import io.mpos.accessories.ingenico.commands.ram.StartTransactionResponse.TerminalCrashed
import io.mpos.accessories.ingenico.commands.ram.StopTransactionCommand
import io.mpos.accessories.ingenico.configurations.TerminalConfiguration
import io.mpos.accessories.ingenico.datamodels.TransactionInfo
import io.mpos.accessories.ingenico.handlers.PaymentData.ActiveInterface.Contact
import io.mpos.accessories.ingenico.handlers.PaymentData.ActiveInterface.Contactless
import io.mpos.accessories.ingenico.modules.IngenicoSystemModule
import io.mpos.accessories.ingenico.util.formatter.sredDataFormatter
import io.mpos.platform.datetime.Date
import io.mpos.platform.errors.MposError.Type.ACCESSORY_ERROR
import io.mpos.platform.errors.mposErrorBuilder
import io.mpos.platform.logging.kLog
import io.mpos.platform.string.LocalizationPrompt
import io.mpos.platform.string.LocalizationPrompt.CONTACTLESS_INTERACTION_SEE_PHONE
import io.mpos.platform.string.SdkLocale
import io.mpos.shared.Result
import io.mpos.shared.accessories.modules.AccessoryCardProcessingModule.ActiveInterface
import io.mpos.shared.accessories.modules.AccessoryCardProcessingModule.ActiveInterface.Icc
import io.mpos.shared.accessories.modules.AccessoryCardProcessingModule.ActiveInterface.Nfc
import io.mpos.shared.accessories.modules.AccessoryCardProcessingModule.CancelReason
import io.mpos.shared.accessories.modules.AccessoryCardProcessingModule.EmvErrorType
import io.mpos.shared.accessories.modules.AccessoryCardProcessingModule.FallbackStatus
import io.mpos.shared.accessories.modules.AccessoryCardProcessingModule.StartTransactionResult
import io.mpos.shared.accessories.modules.AccessoryCardProcessingModule.StartTransactionResult.Failed
import io.mpos.shared.accessories.modules.PinInputProgressReporter
import io.mpos.shared.transactions.Amount
import io.mpos.shared.transactions.ProviderMode
import io.mpos.shared.transactions.magstripeInformationBuilder
import io.mpos.shared.transactions.transactionProviderMode
import io.mpos.tlv.items.TlvItem
import io.mpos.tlv.references.Ingenico.TerminalDecision
import io.mpos.util.HexString
import io.mpos.util.hex
import io.mpos.util.toAsciiString
import kotlinx.coroutines.delay

/**
 * The constructor callbacks are the caller's hooks into the flow. selectedInterface hears which
 * reader answered. When continueAfterIdentification returns false, the flow stops with Identified.
 * onlineAuthResult supplies the host's answer for CompleteTransactionCommand. dccSelection returns
 * the amount that the EMV step will actually use.
 */
class StartTransactionHandler(private val locale: SdkLocale, private val commandResponseHandler: Handler,
                              private val selectedInterface: (ActiveInterface) -> Unit,
                              private val continueAfterIdentification: (PaymentData) -> Boolean,
                              private val onlineAuthResult: suspend(PaymentData) -> OnlineResponseData,
                              private val dccSelection: suspend () -> Amount,
                              private val pinEntryProgress: PinInputProgressReporter) {

    /**
     * Assigned by name without a constructor call, so every handler instance shares the same
     * sequence-counter object.
     */
    internal val transactionSequenceHandler: TransactionSequenceHandler = TransactionSequenceHandlerImpl

    /**
     * Returns Failed as soon as the counter update, feature read or configuration fails. A Failed
     * return from inside the nested when leaves the function directly and skips
     * StopTransactionCommand. Failures after the start command is sent still reach it.
     */
    suspend fun startTransaction(transactionInfo: TransactionInfo, interfaces: Set<ActiveInterface>): StartTransactionResult =
        when (val result = transactionSequenceHandler.getAndUpdateTransactionSequenceCounter(commandResponseHandler)) {
            is Result.Error -> StartTransactionResult.Failed(result.error)
            is Result.Value -> {

                // The counter value is asserted non-null and widened to Long because
                // StartTransactionCommand takes it in that form.
                val transactionSequenceCounter = result.unwrapValue()!!.toLong()
                // With remote configuration the terminal already holds its settings, so only the
                // supplemental TLV is read from its features. If that variable is absent, an empty
                // HexString is sent instead.
                val startTransactionSupplementalTlv: HexString = if (IngenicoSystemModule.remoteConfig()){
                    when (val res = commandResponseHandler.handleCommand(GetFeaturesTlvCommand)){
                        is Result.Value -> {
                            (res.unwrapValue()!! as GetFeaturesTlvResponse).variables.startTransactionSupplementalTlv ?: HexString.empty
                        }
                        is Result.Error -> return StartTransactionResult.Failed(res.error)
                    }
                } else {
                    // Local configuration is chosen by the transaction currency and by whether the
                    // provider runs in test mode. It must be pushed to the terminal before the
                    // start command.
                    val configuration = TerminalConfiguration.fromCurrency(transactionInfo.amount.currency, transactionProviderMode == ProviderMode.Test)
                    when (val res = TerminalConfiguration.prepareForTransaction(commandResponseHandler, configuration)) {
                        is Result.Error -> return Failed(res.error).also {
                            // The error is logged in the also block, after Failed is built and
                            // before the early return.
                            kLog.error(TAG, "Configuration failed ${res.error}")
                        }
                        is Result.Value -> Unit
                    }
                    configuration.startTransaction.toHexString()
                }

                // The DOL commands are sent in every case before starting, and their results are
                // not checked.
                commandResponseHandler.handleCommands(TerminalConfiguration.dolCommands)

                // The date is taken at send time. The trailing also sends StopTransactionCommand
                // after whichever result the let produces. That includes the recursive restarts,
                // so a restart sends one stop for the inner run and another for the outer one.
                StartTransactionCommand(transactionInfo, interfaces, Date(), transactionSequenceCounter, startTransactionSupplementalTlv).let {
                    when (val startTransactionResult = commandResponseHandler.handleCommand(it)) {
                        is Result.Error -> Failed(startTransactionResult.error)
                        is Result.Value -> {
                            val value = startTransactionResult.value
                            // Reports the interface before the outcome is processed. Contactless
                            // outcomes, AlternativeCardIcc, OdcvmRequested and EmvError all report
                            // Nfc. Only AmountDol reports Icc. Magstripe, Aborted, Timeout and the
                            // unhandled types report nothing.
                            when (value) {
                                is StartTransactionResponse.ContactlessCompletedOffline,
                                is StartTransactionResponse.ContactlessRequiresOnlineAuth,
                                AlternativeCardIcc,
                                OdcvmRequested,
                                is EmvError -> selectedInterface(Nfc)
                                is AmountDol -> {
                                    selectedInterface(Icc)
                                }
                                else -> Unit
                            }
                            // Maps each response to its result. Some branches produce a result
                            // directly. Others run a further exchange with the terminal, and two
                            // restart the whole transaction.
                            when (value) {
                                is AmountDol -> {
                                    // AmountDol means a contact chip card is waiting for the
                                    // amount, so the full EMV exchange follows.
                                    processEmvTransaction(value.tlv, transactionInfo)
                                }
                                is Magstripe -> {
                                    handleMagstripeData(value.track2)
                                }
                                is ContactlessCompletedOffline -> {
                                    // The terminal has already decided offline, so only its
                                    // decision tag is read.
                                    resolveTerminalDecision(value.tlv)
                                }
                                is ContactlessRequiresOnlineAuth -> {
                                    // The contactless card needs host authorisation before the
                                    // terminal can complete.
                                    handleContactlessData(value.tlv)
                                }
                                AlternativeCardIcc -> {
                                    StartTransactionResult.AlternativeCardICC
                                }
                                OdcvmRequested -> {
                                    // Handles a request for on-device cardholder verification by
                                    // prompting the customer to check their phone and then
                                    // starting over.
                                    startContactlessTransaction(transactionInfo, interfaces)
                                }
                                is StartTransactionResponse.Aborted -> {
                                    StartTransactionResult.Aborted(value.reason)
                                }
                                StartTransactionResponse.Timeout -> {
                                    StartTransactionResult.Timeout
                                }
                                TerminalCrashed -> {
                                    // Restarts from the top, so each retry advances the sequence
                                    // counter again. This code sets no retry limit.
                                    startTransaction(transactionInfo, interfaces) //Try again.
                                }
                                is EmvError ->{
                                    // Only CardNotSupported shows a message on the terminal, and
                                    // the display result is ignored. Every EmvError reports
                                    // FallbackStatus.Allowed regardless of its type.
                                    if (value.errorType == EmvErrorType.CardNotSupported){
                                        val displayCommand = DisplayStyledTextCommand.display(locale, LocalizationPrompt.CARD_NOT_SUPPORTED_NFC, transactionInfo.amount.forDisplay())
                                        commandResponseHandler.handleCommand(displayCommand)
                                    }
                                    StartTransactionResult.EmvError(value.errorType, FallbackStatus.Allowed)
                                }
                                // AidsList, KeyedCardData and MifareCardData have no flow here and
                                // become ACCESSORY_ERROR failures that name the response.
                                AidsList -> {
                                    unhandledResponseFailure(value)
                                }
                                KeyedCardData -> {
                                    unhandledResponseFailure(value)
                                }
                                MifareCardData -> {
                                    unhandledResponseFailure(value)
                                }
                            }
                        }
                    }
                }.also {commandResponseHandler.handleCommand(StopTransactionCommand)}
            }
        }

    /**
     * The response's string form goes into the error info, so the log shows which type arrived.
     */
    private fun unhandledResponseFailure(response: StartTransactionResponse) =
            Failed(mposErrorBuilder.build(ACCESSORY_ERROR, info = "Response type is not handled: $response"))


    /**
     * Used only for contactless offline completion. Only Approved and Declined decision values
     * count. Any other value, including a missing tag, becomes Failed with that value in the
     * message.
     */
    internal suspend fun resolveTerminalDecision(tlv: Iterable<TlvItem>) = when (val result = commandResponseHandler.handleCommand(EncryptedDataStatusCommand)) {
        is Result.Error -> Failed(result.error)
        is Result.Value -> {
            // The KSN comes from a separate status command because the start response carries only
            // TLV data.
            val ksnWithExtension = result.value.ksnWithExtension
            PaymentData(ksnWithExtension, tlv, Contactless).let {
                when (val status = TerminalDecision.firstValueIn(tlv)) {
                    TerminalDecision.Status.Approved -> StartTransactionResult.Approved(it)
                    TerminalDecision.Status.Declined -> StartTransactionResult.Declined(it)
                    else -> {
                        Failed(mposErrorBuilder.build(ACCESSORY_ERROR, info = "Unknown cryptogram type '$status'"))
                    }
                }
            }
        }
    }

    /**
     * Builds magstripe information from the track 2 bytes read as ASCII. The encrypted form is
     * built from the raw track2 hex together with the KSN.
     */
    internal suspend fun handleMagstripeData(track2: HexString) = when (val result = commandResponseHandler.handleCommand(EncryptedDataStatusCommand)) {
        is Result.Error -> Failed(result.error)
        is Result.Value -> {
            val data = (result.value as EncryptedDataStatusResponse)
            magstripeInformationBuilder.build(track2.toAsciiString()).let {
                it.sredData = sredDataFormatter.magstripe(data.ksnWithExtension, track2)
                // If the formatter yields no KSN, an empty hex value is stored so that sredKsn is
                // always set.
                it.sredKsn = sredDataFormatter.ksn(data.ksnWithExtension) ?: "".hex()
                StartTransactionResult.AlternativeCardMagstripe(it)
            }
        }
    }

    /**
     * Contact EMV flow: KSN lookup, identification check, DCC amount choice, EMV data exchange,
     * then mapping of the card's decision.
     */
    internal suspend fun processEmvTransaction(tlv: Iterable<TlvItem>, transactionInfo: TransactionInfo) =
            when (val result = commandResponseHandler.handleCommand(EncryptedDataStatusCommand)) {
                is Result.Error -> {
                    StartTransactionResult.Failed(result.error)
                }
                is Result.Value -> {
                    PaymentData((result.value as EncryptedDataStatusResponse).ksnWithExtension, tlv, Contact).let { paymentData ->
                        if (continueAfterIdentification(paymentData)){
                            // DCC selection may replace the amount. The EMV command is built from
                            // the transaction info carrying the returned amount, and progress
                            // events go to the PIN reporter.
                            val transactionAmount = dccSelection()
                            val emvCommand = EmvTransactionDataCommand(transactionInfo.withNewAmount(transactionAmount), pinEntryProgress)
                            when (val emvResponse = commandResponseHandler.handleCommand(emvCommand)) {
                                is Result.Error -> {
                                    Failed(emvResponse.error)
                                }
                                is Result.Value -> {
                                    // The EMV response TLV is merged into PaymentData before
                                    // branching, so Approved, Declined and online authorisation
                                    // all carry the updated tags.
                                    paymentData.byUpdatingTlv((emvResponse.value as EmvTransactionDataResponse).tlv).let {
                                        when (emvResponse.value) {
                                            is CardRequestsOnlineAuth -> {
                                                performOnlineAuth(it)
                                            }
                                            is TransactionApproved -> {
                                                StartTransactionResult.Approved(it)
                                            }
                                            is TransactionDeclined -> {
                                                StartTransactionResult.Declined(it)
                                            }
                                            is EmvTransactionDataResponse.Timeout -> {
                                                StartTransactionResult.Timeout
                                            }
                                            is EmvTransactionDataResponse.Aborted -> {
                                                // The terminal's abort carries no reason here, so it
                                                // is reported as a user cancel.
                                                StartTransactionResult.Aborted(CancelReason.UserCanceled)
                                            }
                                            is PleaseCheckDocumentationForThisOne -> {
                                                // Unknown EMV responses become an ACCESSORY_ERROR
                                                // failure instead of a result.
                                                Failed(mposErrorBuilder.build(ACCESSORY_ERROR, info = "Please check documentation"))
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            StartTransactionResult.Identified(paymentData)
                        }
                    }
                }
            }

    /**
     * Contactless online path: looks up the KSN, tags the data as Contactless and goes straight to
     * online authorisation.
     */
    internal suspend fun handleContactlessData(tlv: Iterable<TlvItem>) = when (val result = commandResponseHandler.handleCommand(EncryptedDataStatusCommand)) {
        is Result.Error -> {
            Failed(result.error)
        }
        is Result.Value -> {
            PaymentData((result.value as EncryptedDataStatusResponse).ksnWithExtension, tlv, Contactless).let {
                performOnlineAuth(it)
            }
        }
    }

    /**
     * Shared by the contact and contactless online paths. It suspends on the host callback and
     * then lets the terminal finish with CompleteTransactionCommand.
     */
    internal suspend fun performOnlineAuth(paymentData: PaymentData): StartTransactionResult{
        // Contact data has already passed the identification check in processEmvTransaction, so
        // only contactless data is checked here.
        if (paymentData.activeInterface == Contactless && !continueAfterIdentification(paymentData)){
            return StartTransactionResult.Identified(paymentData)
        }
        // Whatever the host returns is passed to the terminal, which makes the final approve or
        // decline decision.
        val onlineAuthResponse = onlineAuthResult(paymentData)
        kLog.debug(TAG, "Online auth successful: ${onlineAuthResponse.onlineAuthSuccessful}")
        return when (val result = commandResponseHandler.handleCommand(CompleteTransactionCommand(onlineAuthResponse))) {
            is Result.Error -> Failed(result.error)
            is Result.Value -> {
                when (val completeTransactionResponse = result.value) {
                    is CompleteTransactionResponse.Approved -> {
                        // The terminal's completion TLV is merged so that the result holds the
                        // final tags.
                        StartTransactionResult.Approved(paymentData.byUpdatingTlv(completeTransactionResponse.tlv))
                    }
                    is CompleteTransactionResponse.Declined -> {
                        StartTransactionResult.Declined(paymentData.byUpdatingTlv(completeTransactionResponse.tlv))
                    }
                    is CompleteTransactionResponse.Aborted -> {
                        // A terminal abort during completion is also reported as a user cancel.
                        StartTransactionResult.Aborted(CancelReason.UserCanceled)
                    }
                }
            }
        }
    }

    /**
     * If the prompt fails to display, the transaction is not restarted and Failed is returned.
     */
    internal suspend fun startContactlessTransaction(transactionInfo: TransactionInfo, interfaces: Set<ActiveInterface>) =
            when (val result = commandResponseHandler.handleCommand(DisplayStyledTextCommand.display(locale, CONTACTLESS_INTERACTION_SEE_PHONE, transactionInfo.amount.forDisplay()))) {
                is Result.Error -> Failed(result.error)
                is Result.Value -> {
                    // Waits three seconds after the prompt is shown, then restarts the full
                    // transaction.
                    delay(3000)
                    // The restart advances the sequence counter and may reach this branch again if
                    // the terminal keeps asking.
                    startTransaction(transactionInfo, interfaces)
                }
            }

    companion object {
        /**
         * Tag used for this class's log entries.
         */
        const val TAG = "StartTransactionHandler"
    }
}
