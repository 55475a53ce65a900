/*
 * Adapts an Ingenico card-processing module to the shared card-processing workflow. Each override
 * converts the shared inputs (interfaces, amount, transaction type) into the module's types. It
 * then calls the module with callbacks and turns their results into calls on the shared listeners.
 * During startTransaction the module can pause for online authorization or DCC selection: the
 * wrapper keeps the continuation it receives in a field, and the matching continueTransactionWith…
 * call later resumes it once and clears it. Payment data from identification, online authorization
 * and completion is copied into the transaction's payment details by updateTransaction.
 */
package io.mpos.ingenico.wrappers.accessories

import io.mpos.accessories.ingenico.datamodels.TransactionInfo
import io.mpos.accessories.ingenico.handlers.OnlineResponseData
import io.mpos.accessories.ingenico.handlers.PaymentData
import io.mpos.accessories.ingenico.modules.IngenicoCardProcessingModule
import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.ErrorType
import io.mpos.ingenico.wrappers.converters.tlv.TlvObjectConverter
import io.mpos.ingenico.wrappers.errors.ErrorMappers
import io.mpos.ingenico.wrappers.magstripe.MagstripeMapperHolder
import io.mpos.paymentdetails.PinInformation
import io.mpos.paymentdetails.PinInformationStatus
import io.mpos.paymentdetails.PaymentDetailsSource
import io.mpos.platform.logging.kLog
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import io.mpos.shared.accessories.modules.AccessoryCardProcessingModule
import io.mpos.shared.accessories.modules.AccessoryCardProcessingModule.OptOut
import io.mpos.shared.accessories.modules.AccessoryCardProcessingModule.StartTransactionResult
import io.mpos.shared.accessories.modules.PinInputProgressReporter
import io.mpos.shared.accessories.modules.listener.CardProcessingAbortTransactionListener
import io.mpos.shared.accessories.modules.listener.CardProcessingContinueTransactionListener
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener
import io.mpos.shared.accessories.modules.listener.CardProcessingRequestPINListener
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener
import io.mpos.shared.core.CardholderVerification
import io.mpos.shared.core.toDecimalNumber
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.paymentdetails.DefaultPinInformation
import io.mpos.shared.paymentdetails.IccInformation
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper
import io.mpos.shared.provider.CardHelper
import io.mpos.shared.provider.ProcessingOptions
import io.mpos.shared.transactions.Amount
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.transactions.transactionProviderMode
import io.mpos.shared.workflows.evaluator.AidEvaluator
import io.mpos.tlv.references.Emv.PosEntryMode.EntryMode
import io.mpos.transactions.Currency
import io.mpos.transactions.DccStatus
import io.mpos.transactions.TransactionType
import io.mpos.util.toBytes

import java.math.BigDecimal
import java.util.EnumSet

/**
 * Adapts an [IngenicoCardProcessingModule] to the [AbstractCardProcessingModule] interface.
 */
class IngenicoCardProcessingModuleW(
    accessory: PaymentAccessory,
    private val innerModule: IngenicoCardProcessingModule
) : AbstractCardProcessingModule(accessory) {

    companion object {
        /**
         * Log tag for the message written when an online-authorization continue arrives with no
         * pending continuation.
         */
        const val TAG = "IngenicoCardProcessingModuleW"
    }

    /**
     * Set by the onlineAuth callback in startTransaction and taken by
     * continueTransactionWithOnlineAuthorization, which clears it. Null means no online
     * authorization is pending, so a continue call in that state reports TRANSACTION_ERROR to its
     * listener.
     */
    private var onlineAuthContinuation: IngenicoCardProcessingModule.OnlineAuthContinuation? = null
    /**
     * Set by the dccSelection callback and used once by continueTransactionWithDccSelection, which
     * then clears it. While it is null, continuing with DCC does nothing.
     */
    private var dccContinuation: IngenicoCardProcessingModule.DccContinuation? = null

    // region detect card
    override fun detectCardOnInterface(interfaces: EnumSet<ActiveInterface>, traits: EnumSet<CardProcessingTrait>, listener: CardProcessingDetectCardListener) {
        // Only OPT_OUT_AVAILABLE is read from the traits. It becomes OptOut.Allow, and its absence
        // becomes Decline; no other trait reaches the module.
        val optOutAvailable = traits.contains(CardProcessingTrait.OPT_OUT_AVAILABLE)

        // Each module outcome maps to one listener call. Magstripe information is mapped only when
        // present, so a null from the module stays null for the listener; cancel reasons and
        // errors are converted to the shared types.
        innerModule.detectCard(
            activeInterfaces = interfaces.toInterfaces(),
            optOut = if (optOutAvailable) {
                OptOut.Allow
            } else {
                OptOut.Decline
            },
            success = { cardType, magstripeInformation ->
                listener.success(
                    mAccessory,
                    cardType.toJvm(),
                    magstripeInformation?.let { MagstripeMapperHolder.mapper.map(it) }
                )
            },
            cancel = { cancelReason ->
                listener.cancel(
                    mAccessory,
                    cancelReason.toCancelReason()
                )
            },
            failure = { error ->
                listener.failure(
                    mAccessory,
                    ErrorMappers.mposErrorMapper.map(error)
                )
            }
        )
    }
    // endregion detect card

    // region detect card removal
    override fun detectCardRemoval(listener: CardProcessingRemoveCardListener, ignoreCancels: Boolean) {
        // Card removal is reported as successful at once, without asking the module and regardless
        // of ignoreCancels.
        listener.success(mAccessory)
    }
    // endregion detect card removal

    // region transaction handling
    override fun startTransaction(
        transaction: DefaultTransaction,
        allowPinBypass: Boolean,
        evaluator: AidEvaluator,
        behaviors: EnumSet<ProcessingOptions.Behavior>,
        interfaces: EnumSet<ActiveInterface>,
        listenerProvider: (activeInterface: ActiveInterface?) -> CardProcessingStartTransactionListener
    ) {
        // Converted once here and passed to the module as the interfaces it may use for this
        // transaction.
        val supportedInterfaces = interfaces.toInterfaces()

        // Set the transaction provider mode
        transactionProviderMode = transaction.provider.providerMode.toProviderMode()

        // Store the last used Listener
        // It will be used as specified in the start transaction request or by default latest listener for notifying required events
        var listener = listenerProvider(null)

        // Only REFUND becomes a Refund; every other transaction type is sent to the module as a
        // Purchase. The amount comes from the transaction through toMpAmount.
        val startTransaction = TransactionInfo(
            amount = transaction.toMpAmount(),
            type = if (transaction.type == TransactionType.REFUND) {
                TransactionInfo.Type.Refund
            } else {
                TransactionInfo.Type.Purchase
            }
        )

        // The callbacks rely on `listener` being reassigned by selectedInterface. Callbacks that
        // fire before an interface is selected go to the default listener from
        // listenerProvider(null); callbacks after it go to the interface-specific one.
        innerModule.startTransaction(startTransaction,
            interfaces = supportedInterfaces,

            selectedInterface = {
                listener = when (it) {
                    // Each module interface picks the listener for the matching shared interface,
                    // so Icc, for example, gets listenerProvider(ICC).
                    AccessoryCardProcessingModule.ActiveInterface.Magstripe -> listenerProvider(ActiveInterface.MAGSTRIPE)
                    AccessoryCardProcessingModule.ActiveInterface.Icc -> listenerProvider(ActiveInterface.ICC)
                    AccessoryCardProcessingModule.ActiveInterface.Nfc -> listenerProvider(ActiveInterface.NFC)
                }
            },

            continueAfterIdentification = { paymentData ->
                transaction.updateTransaction(paymentData)
                listener.continueAfterIdentification(mAccessory, transaction)
            },
            onlineAuth = {
                transaction.updateTransaction(it.requestData)
                onlineAuthContinuation = it
                listener.onlineAuthorization(mAccessory, transaction)
            },
            dccSelection = {
                dccContinuation = it
                listener.dccSelection(mAccessory, transaction)
            },

            completed = {
                when (it) {
                    is StartTransactionResult.Approved -> {
                        // Payment data is copied into the transaction before the listener is
                        // notified, so the listener sees the updated payment details; Declined and
                        // Identified follow the same order.
                        transaction.updateTransaction(it.paymentData)
                        listener.approved(mAccessory, transaction)
                    }
                    is StartTransactionResult.Declined -> {
                        transaction.updateTransaction(it.paymentData)
                        listener.declined(mAccessory, transaction)
                    }
                    // Asks for the chip to be used instead. No magstripe data is available here,
                    // so none is passed and the chip-present flag is false.
                    StartTransactionResult.AlternativeCardICC -> {
                        listener.alternativeCard(
                            mAccessory,
                            transaction,
                            CardType.EMV,
                            null,
                            false
                        )
                    }
                    is StartTransactionResult.AlternativeCardMagstripe -> {
                        // The swiped data is mapped first so its service code can be checked. The
                        // result tells the listener whether the magstripe itself indicates that
                        // the card has a chip.
                        val magstripeInformation = MagstripeMapperHolder.mapper.map(it.information)
                        val hasChipViaServiceCode = magstripeInformation.serviceCode.serviceCodeIndicatesChipPresent()
                        listener.alternativeCard(
                            mAccessory,
                            transaction,
                            CardType.MAGSTRIPE,
                            magstripeInformation,
                            hasChipViaServiceCode
                        )
                    }
                    is StartTransactionResult.Identified -> {
                        transaction.updateTransaction(it.paymentData)
                        listener.identified(mAccessory, transaction)
                    }
                    is StartTransactionResult.Aborted -> {
                        // The module's abort reason is converted and reported as a cancellation of
                        // this transaction.
                        listener.cancel(mAccessory, transaction, it.reason.toCancelReason())
                    }
                    // A module timeout is always reported as NFC_TIMED_OUT, whichever interface
                    // was in use.
                    StartTransactionResult.Timeout -> {
                        listener.cancel(mAccessory, transaction, CancelReason.NFC_TIMED_OUT)
                    }
                    is StartTransactionResult.EmvError -> {
                        // Both the EMV error type and the fallback status are converted to the
                        // shared types, so the listener can decide whether fallback is possible.
                        listener.emvError(
                            mAccessory,
                            transaction,
                            it.errorType.toJvm(),
                            it.fallbackStatus.toJvm()
                        )
                    }
                    is StartTransactionResult.Failed -> {
                        // The module error goes through the shared error mapper before it reaches
                        // the listener.
                        listener.failure(
                            mAccessory,
                            transaction,
                            ErrorMappers.mposErrorMapper.map(it.error)
                        )
                    }
                }
            },
            pinEntryProgress = object : PinInputProgressReporter {
                // Log tag for this reporter's debug lines, kept apart from the class TAG.
                private val tag = "PinInputProgressReporter"
                // PIN updates go to the listener and accessory current when the transaction is started
                private val pinListener = listener
                // Captured alongside the listener, so PIN updates name the same accessory for the
                // whole transaction.
                private val pinAccessory = mAccessory

                // PIN prompt shown: reported as STARTED. Every update uses PinType.ANY and an
                // empty final array.
                override fun started() {
                    kLog.debug(tag, "pinPromptStarted")
                    pinListener.pinUpdate(
                        pinAccessory,
                        transaction,
                        DefaultPinInformation(
                            PinInformationStatus.STARTED,
                            PinInformation.PinType.ANY
                        ),
                        emptyArray()
                    )
                }

                // Successful entry is reported as COMPLETED.
                override fun success() {
                    kLog.debug(tag, "pinEntrySuccessful")
                    pinListener.pinUpdate(
                        pinAccessory,
                        transaction,
                        DefaultPinInformation(
                            PinInformationStatus.COMPLETED,
                            PinInformation.PinType.ANY
                        ),
                        emptyArray()
                    )
                }

                // Each keypress-level update is reported as UPDATED, with no further detail.
                override fun progress() {
                    kLog.debug(tag, "pinEntryProgress")
                    pinListener.pinUpdate(
                        pinAccessory,
                        transaction,
                        DefaultPinInformation(
                            PinInformationStatus.UPDATED,
                            PinInformation.PinType.ANY
                        ),
                        emptyArray()
                    )
                }

                // Cancellation is reported as COMPLETED, the same status as success, so the
                // listener cannot tell the two apart from the status alone.
                override fun cancelled() {
                    kLog.debug(tag, "pinEntryCanceled")
                    pinListener.pinUpdate(
                        pinAccessory,
                        transaction,
                        DefaultPinInformation(
                            PinInformationStatus.COMPLETED,
                            PinInformation.PinType.ANY
                        ),
                        emptyArray()
                    )
                }

                // Failure is also reported as COMPLETED; only the debug log line shows what
                // happened.
                override fun failed() {
                    kLog.debug(tag, "pinEntryFailed")
                    pinListener.pinUpdate(
                        pinAccessory,
                        transaction,
                        DefaultPinInformation(
                            PinInformationStatus.COMPLETED,
                            PinInformation.PinType.ANY
                        ),
                        emptyArray()
                    )
                }

                // Timeout is reported as COMPLETED too, matching cancelled and failed.
                override fun timeout() {
                    kLog.debug(tag, "pinEntryTimeout")
                    pinListener.pinUpdate(
                        pinAccessory,
                        transaction,
                        DefaultPinInformation(
                            PinInformationStatus.COMPLETED,
                            PinInformation.PinType.ANY
                        ),
                        emptyArray()
                    )
                }
            }
        )
    }

    override fun continueTransactionWithDccSelection(transaction: DefaultTransaction, listener: CardProcessingContinueTransactionListener) {
        // The amount sent back depends on whether DCC was applied. Example: with 10.00 EUR
        // converted to 11.50 USD and status APPLIED, the module gets 11.50 USD; with any other
        // status it gets 10.00 EUR.
        val amount = if (transaction.dccDetails.status == DccStatus.APPLIED) {
            transaction.dccDetails.convertedAmount.toAmount(transaction.dccDetails.convertedCurrency)
        } else {
            transaction.amount.toAmount(transaction.currency)
        }
        // With no pending DCC the safe call does nothing and the listener gets no callback.
        // Clearing the field means a second call is also a no-op.
        dccContinuation?.continueDcc(amount)
        dccContinuation = null
    }

    /**
     * Pairs a decimal with a shared currency in the module's Amount form, which is what
     * continueDcc takes.
     */
    private fun BigDecimal.toAmount(currency: Currency): Amount =
        Amount(this.toDecimalNumber(), currency.toMpCurrency())

    override fun continueTransactionWithOnlineAuthorization(transaction: DefaultTransaction, onlineDialogSuccessful: Boolean, listener: CardProcessingContinueTransactionListener) {
        // The field is taken and cleared before the null check, so a continuation is resumed at
        // most once and any repeated call goes to the failure branch.
        val continuation = onlineAuthContinuation
        onlineAuthContinuation = null

        if (continuation == null) {
            kLog.info(TAG, "Received request to continue transaction but we have no continuation available")
            listener.failure(mAccessory, transaction, DefaultMposError(ErrorType.TRANSACTION_ERROR))
            return
        }

        // The ARPC is read through an ICC wrapper over the transaction's payment details, which
        // holds the online response data.
        val paymentDetails = transaction.paymentDetails
        val paymentDetailsIccWrapper = PaymentDetailsIccWrapper(paymentDetails)

        // When there is no ARPC, an empty list is sent, and the module still gets the
        // onlineDialogSuccessful flag.
        continuation.continueOnlineAuth(
            onlineResponseData = OnlineResponseData(
                onlineAuthSuccessful = onlineDialogSuccessful,
                arpc = paymentDetailsIccWrapper.dataArpc?.let { TlvObjectConverter.fromTlvObjects(it.asIterable()) }
                    ?: emptyList()
            )
        )
    }

    /**
     * Nothing to do: the wrapper keeps no transaction reference, and each call receives its
     * transaction directly.
     */
    override fun setNewTransaction(transaction: DefaultTransaction) = Unit

    override fun abortTransaction(transaction: DefaultTransaction, listener: CardProcessingAbortTransactionListener) {
        // The listener hears of success only when the module invokes this callback. This method
        // offers no failure path.
        innerModule.abortTransaction {
            listener.success(mAccessory, transaction)
        }
    }

    /**
     * The provider mode is set before the module is called, just as startTransaction does.
     */
    override fun requestPIN(transaction: DefaultTransaction, allowPinBypass: Boolean, listener: CardProcessingRequestPINListener) {
        // Set the transaction provider mode
        transactionProviderMode = transaction.provider.providerMode.toProviderMode()

        // On success the PIN block and KSN are passed as byte arrays, and the last two listener
        // arguments are null.
        innerModule.requestOnlinePin(
            amount = transaction.toMpAmount(),
            success = { pinBlock, ksn ->
                listener.success(
                    mAccessory,
                    transaction,
                    pinBlock.toByteArray(),
                    ksn.toByteArray(),
                    null,
                    null
                )
            },
            cancel = {
                listener.cancel(mAccessory, transaction)
            },
            failure = {
                listener.failure(mAccessory, transaction, ErrorMappers.mposErrorMapper.map(it))
            }
        )
    }
    // endregion transaction handling

    // region transaction update
    /**
     * Updates the payment details of this transaction from the given payment data.
     */
    private fun DefaultTransaction.updateTransaction(data: PaymentData) {
        // The cast assumes DefaultPaymentDetails; any other type makes it throw
        // ClassCastException.
        val details = this.paymentDetails as DefaultPaymentDetails

        // A known entry mode decides the source directly. Any other entry mode falls back to the
        // active interface: Contact becomes ICC and Contactless becomes NFC_ICC.
        details.source = when(data.entryMode) {
            EntryMode.Magstripe -> PaymentDetailsSource.MAGNETIC_STRIPE
            EntryMode.Emv -> PaymentDetailsSource.ICC
            EntryMode.ContactlessEmv -> PaymentDetailsSource.NFC_ICC
            EntryMode.ContactlessMagstripe -> PaymentDetailsSource.NFC_MAGSTRIPE
            else -> when (data.activeInterface) {
                PaymentData.ActiveInterface.Contact -> PaymentDetailsSource.ICC
                PaymentData.ActiveInterface.Contactless -> PaymentDetailsSource.NFC_ICC
            }
        }

        // Each module verification method maps to one detailed value; for example,
        // PinOnlineEnciphered becomes PIN_ONLINE. A null verification is stored as UNKNOWN.
        details.customerVerificationDetailed = data.cardholderVerification?.let {
            when (it){
                CardholderVerification.PinOfflinePlaintext -> PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_PLAINTEXT
                CardholderVerification.PinOfflinePlaintextAndSignature -> PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_PLAINTEXT_AND_SIGNATURE
                CardholderVerification.PinOfflineEnciphered -> PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_ENCIPHERED
                CardholderVerification.PinOfflineEncipheredAndSignature -> PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_ENCIPHERED_AND_SIGNATURE
                CardholderVerification.PinOnlineEnciphered -> PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE
                CardholderVerification.Signature -> PaymentDetailsCustomerVerificationDetailed.SIGNATURE
                CardholderVerification.NoCvm -> PaymentDetailsCustomerVerificationDetailed.NONE
                CardholderVerification.OdCvm -> PaymentDetailsCustomerVerificationDetailed.CUSTOMER_DEVICE
            }
        } ?: PaymentDetailsCustomerVerificationDetailed.UNKNOWN

        // The wrapper writes the ICC-specific fields below into `details`.
        val detailsIccWrapper = PaymentDetailsIccWrapper(details)

        // The AID is stored as bytes because schemeForAid reads it back from the wrapper further
        // down.
        detailsIccWrapper.applicationIdentifier = data.applicationId.toBytes()
        // The EMV tags are converted once, then stored in the field that matches the cryptogram
        // kind. NoCryptogram stores nothing, and fields set by earlier calls are never cleared, so
        // an ARQC stored at online authorization is kept when a later call stores a TC.
        val tlvObjects = TlvObjectConverter.toTlvObjects(data.emvData.tags)
            .toTypedArray()
        when (data.emvData) {
            is PaymentData.EmvData.Arqc -> detailsIccWrapper.dataArqc = tlvObjects
            is PaymentData.EmvData.Tc -> detailsIccWrapper.dataTc = tlvObjects
            is PaymentData.EmvData.Aac -> detailsIccWrapper.dataAac = tlvObjects
            is PaymentData.EmvData.NoCryptogram -> Unit
        }

        /// Apply 'better' values
        if (detailsIccWrapper.iccInformation == null) {
            // Created only if missing, so that the block below always has an object to fill. An
            // existing one is kept and its fields are overwritten.
            detailsIccWrapper.iccInformation = IccInformation()
        }
        val iccInformation = detailsIccWrapper.iccInformation?.also {
            // Each value is stored via toString(), and every call replaces what an earlier call
            // stored.
            it.sredData = data.sred.toString()
            it.sredKSN = data.sredKsn.toString()
            it.pinData = data.pin.toString()
            it.pinKSN = data.pinKSN.toString()
            // Only the masked track 2 is stored. The account number and expiry are then parsed
            // from this masked form, not from the raw data.
            it.maskedTrack2 = CardHelper.maskTrack2Data(data.track2EquivalentData.toString())
            val cardNumber = CardHelper.parseAccountNumberFromTrack2(it.maskedTrack2)
            // The account number is masked again before it is stored, so the field only ever holds
            // the masked form.
            it.maskedAccountNumber = CardHelper.maskAccountNumber(cardNumber)
            it.expirationDate = CardHelper.parseExpiryDateFromTrack2(it.maskedTrack2)
        }

        // The scheme is derived mainly from the AID, with the masked account number and masked
        // track 2 as further inputs. These come from the same call, so this line must follow the
        // block above.
        details.scheme = CardHelper.schemeForAid(detailsIccWrapper.applicationIdentifier,
            iccInformation?.maskedAccountNumber, iccInformation?.maskedTrack2)
    }
    // endregion transaction update
}
