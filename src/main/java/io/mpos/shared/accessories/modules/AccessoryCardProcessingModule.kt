/*
 * Defines the contract for card processing on a connected accessory: detecting a card, running a
 * transaction with caller callbacks, aborting it, and requesting an online PIN. Each operation
 * suspends and returns a sealed result class, so callers can use an exhaustive when over every
 * outcome. The nested enums describe the interfaces, cancel reasons, error kinds and fallback
 * states these results carry.
 */
package io.mpos.shared.accessories.modules

import io.mpos.accessories.ingenico.datamodels.TransactionInfo
import io.mpos.accessories.ingenico.handlers.OnlineResponseData
import io.mpos.accessories.ingenico.handlers.PaymentData
import io.mpos.platform.errors.MposError
import io.mpos.shared.transactions.Amount
import io.mpos.shared.transactions.MagstripeInformation

/**
 * [AccessoryCardProcessingModule] is an abstraction for the card processing of
 * connected accessories.
 */
interface AccessoryCardProcessingModule {
    /**
     * With the defaults, all three interfaces (Magstripe, Icc, Nfc) are active and the opt-out is
     * Allow.
     */
    suspend fun detectCard(activeInterfaces: Set<ActiveInterface> = ActiveInterface.values().toSet(), optOut: OptOut = OptOut.Allow): DetectCardResult
    /**
     * The onlineAuth and dccSelection callbacks are suspend functions, so they can suspend
     * themselves. The other two callbacks are plain functions. Progress reporting defaults to
     * NoopPinInputProgressReporter.
     */
    suspend fun startTransaction(transactionInfo: TransactionInfo, interfaces: Set<ActiveInterface>, selectedInterface: (ActiveInterface) -> Unit, continueAfterIdentification: (paymentData: PaymentData) -> Boolean, onlineAuth: suspend (paymentData: PaymentData) -> OnlineResponseData, dccSelection: suspend () -> Amount, pinEntryProgress: PinInputProgressReporter = NoopPinInputProgressReporter): StartTransactionResult
    suspend fun abortTransaction()
    suspend fun requestOnlinePin(amount: Amount): RequestPinResult

    sealed class DetectCardResult {
        data class Success(val cardType: CardType) : DetectCardResult()
        data class Cancel(val reason: CancelReason) : DetectCardResult()
        data class Failure(val error: MposError) : DetectCardResult()
    }

    sealed class StartTransactionResult {
        data class Approved(val paymentData: PaymentData) : StartTransactionResult()
        data class Declined(val paymentData: PaymentData) : StartTransactionResult()
        object AlternativeCardICC : StartTransactionResult()
        data class AlternativeCardMagstripe(val information: MagstripeInformation) : StartTransactionResult()
        data class Identified(val paymentData: PaymentData) : StartTransactionResult()
        /**
         * Pairs the kind of EMV error with a fallback status, for example CardIccError with
         * Allowed.
         */
        data class EmvError(val errorType: EmvErrorType, val fallbackStatus: FallbackStatus) : StartTransactionResult()
        data class Aborted(val reason: CancelReason) : StartTransactionResult()
        object Timeout : StartTransactionResult()
        data class Failed(val error: MposError) : StartTransactionResult()
    }

    sealed class RequestPinResult {
        /**
         * The PIN block and the KSN are both plain Strings, and this type does not fix their
         * encoding.
         */
        data class Success(val pinBlock: String, val ksn: String) : RequestPinResult()
        data class Cancel(val reason: PinCancelReason) : RequestPinResult()
        data class Failure(val error: MposError) : RequestPinResult()
    }

    /**
     * Only Magstripe carries data; the other card types are singletons.
     */
    sealed class CardType {
        data class Magstripe(val magstripeInformation: MagstripeInformation) : CardType()
        object Emv : CardType()
        object Icc : CardType()
        object Nfc : CardType()
    }

    enum class EmvErrorType {
        Unknown,
        CardNotResponding,
        CardIccError,
        CardNotSupported,
        InterfaceDisabled,
        InterfaceSwitchToIccMsrRequired,
        InterfaceSwitchToIccRequired
    }

    enum class FallbackStatus {
        Unknown,
        Allowed,
        NotAllowed
    }

    enum class ActiveInterface {
        Magstripe,
        Icc,
        Nfc
    }

    /**
     * Used by both DetectCardResult.Cancel and StartTransactionResult.Aborted.
     */
    enum class CancelReason {
        CardRemoved, UserCanceled
    }

    /**
     * A separate type from CancelReason, with Timeout in place of CardRemoved.
     */
    enum class PinCancelReason {
        UserCanceled, Timeout
    }

    enum class OptOut {
        Allow, Decline
    }
}
