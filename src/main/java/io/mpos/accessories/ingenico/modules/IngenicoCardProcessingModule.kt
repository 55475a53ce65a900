/*
 * Adapts an Ingenico terminal's card steps (card detection, starting a transaction, online PIN
 * entry and abort) to both suspend functions and callback entry points. Each callback method
 * launches a coroutine in ingenicoScope, calls the matching suspend override, and maps its sealed
 * result onto the caller's callbacks. Each suspend override builds a fresh handler around the
 * shared commandResponseHandler. Only the callback form of startTransaction stores its Job, so
 * abortTransaction can stop only a transaction started that way. Online authorization and DCC
 * selection pause that coroutine until the caller resumes it through a continuation object.
 */
package io.mpos.accessories.ingenico.modules

import io.mpos.accessories.ingenico.ingenicoScope
import io.mpos.accessories.ingenico.commands.interfaces.Handler
import io.mpos.accessories.ingenico.commands.ram.CancelWaitCommand
import io.mpos.accessories.ingenico.datamodels.TransactionInfo
import io.mpos.accessories.ingenico.handlers.DetectCardHandler
import io.mpos.accessories.ingenico.handlers.OnlineResponseData
import io.mpos.accessories.ingenico.handlers.PaymentData
import io.mpos.accessories.ingenico.handlers.RequestPinHandler
import io.mpos.accessories.ingenico.handlers.StartTransactionHandler
import io.mpos.platform.errors.MposError
import io.mpos.platform.string.SdkLocale
import io.mpos.shared.accessories.modules.AccessoryCardProcessingModule
import io.mpos.shared.accessories.modules.AccessoryCardProcessingModule.*
import io.mpos.shared.accessories.modules.NoopPinInputProgressReporter
import io.mpos.shared.accessories.modules.PinInputProgressReporter
import io.mpos.shared.transactions.Amount
import io.mpos.shared.transactions.MagstripeInformation
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class IngenicoCardProcessingModule(
    private val commandResponseHandler: Handler,
    private val locale: SdkLocale
) : AccessoryCardProcessingModule {

    /**
     * Job of the latest callback-started transaction. It is replaced on each start and never
     * cleared, so abort checks isActive instead of relying on null.
     */
    private var job: Job? = null

    fun detectCard(
        activeInterfaces: Set<ActiveInterface>,
        optOut: OptOut,
        success: (CardType, MagstripeInformation?) -> Unit,
        cancel: (CancelReason) -> Unit,
        failure: (MposError) -> Unit
    ) {
        // Callbacks run inside the launched coroutine, on ingenicoScope's dispatcher rather than
        // the caller's thread.
        ingenicoScope.launch {
            val result = detectCard(activeInterfaces, optOut)
            when (result) {
                is DetectCardResult.Success -> success(result.cardType, extractMagstripe(result.cardType))
                is DetectCardResult.Cancel -> cancel(result.reason)
                is DetectCardResult.Failure -> failure(result.error)
            }
        }
    }

    private fun extractMagstripe(type: CardType): MagstripeInformation? {
        // Only a Magstripe card type carries magstripe data; any other card type yields null.
        return if (type is CardType.Magstripe) type.magstripeInformation else null
    }

    override suspend fun detectCard(
        activeInterfaces: Set<ActiveInterface>,
        optOut: OptOut
    ): DetectCardResult {
        // A new DetectCardHandler is built for each call, so no handler state carries over between
        // detections.
        return DetectCardHandler(commandResponseHandler).detectCard(activeInterfaces, optOut)
    }

    fun startTransaction(
        transactionInfo: TransactionInfo,
        interfaces: Set<ActiveInterface>,
        selectedInterface: (ActiveInterface) -> Unit,
        continueAfterIdentification: (PaymentData) -> Boolean,
        onlineAuth: (OnlineAuthContinuation) -> Unit,
        dccSelection: (DccContinuation) -> Unit,
        completed: (StartTransactionResult) -> Unit,
        pinEntryProgress: PinInputProgressReporter = NoopPinInputProgressReporter
    ) {
        // Storing the Job lets abortTransaction wait on it. A second start replaces the reference,
        // so only the newest transaction can be aborted.
        job = ingenicoScope.launch {
            val result = startTransaction(
                transactionInfo,
                interfaces,
                selectedInterface,
                continueAfterIdentification,
                onlineAuth = { paymentData ->
                    suspendCoroutine {
                        // suspendCoroutine parks the transaction until the caller calls
                        // continueOnlineAuth. If it never does, the coroutine stays suspended and
                        // completed is not called.
                        onlineAuth(OnlineAuthContinuationImpl(paymentData, it))
                    }
                },
                dccSelection = {
                    suspendCoroutine {
                        // The amount later passed to continueDcc becomes the return value of the
                        // suspend dccSelection lambda.
                        dccSelection(DccContinuationImpl(it))
                    }
                },
                pinEntryProgress
            )

            // completed is called inside the job, so a join on the job returns only after this
            // callback has run.
            completed(result)
        }
    }

    override suspend fun startTransaction(
        transactionInfo: TransactionInfo,
        interfaces: Set<ActiveInterface>,
        selectedInterface: (ActiveInterface) -> Unit,
        continueAfterIdentification: (PaymentData) -> Boolean,
        onlineAuth: suspend (PaymentData) -> OnlineResponseData,
        dccSelection: suspend () -> Amount,
        pinEntryProgress: PinInputProgressReporter
    ): StartTransactionResult {
        // Locale, the callbacks and the progress reporter go to a new StartTransactionHandler for
        // each transaction.
        return StartTransactionHandler(
            locale,
            commandResponseHandler,
            selectedInterface,
            continueAfterIdentification,
            onlineAuth,
            dccSelection,
            pinEntryProgress
        ).startTransaction(transactionInfo, interfaces)
    }

    fun requestOnlinePin(
        amount: Amount,
        success: (String, String) -> Unit,
        cancel: (PinCancelReason) -> Unit,
        failure: (MposError) -> Unit
    ) {
        ingenicoScope.launch {
            val result = requestOnlinePin(amount)
            when (result) {
                is RequestPinResult.Success -> success(result.pinBlock, result.ksn)
                is RequestPinResult.Cancel -> cancel(result.reason)
                is RequestPinResult.Failure -> failure(result.error)
            }
        }
    }

    override suspend fun requestOnlinePin(amount: Amount): RequestPinResult {
        // Unlike detection, PIN entry receives the module's locale.
        return RequestPinHandler(commandResponseHandler).requestPin(amount, locale)
    }

    fun abortTransaction(completed: () -> Unit) {
        ingenicoScope.launch {
            // completed fires only after abort returns, which is after the transaction job has
            // ended if it was active.
            abortTransaction()

            completed()
        }
    }

    override suspend fun abortTransaction() {
        job?.let {
            // With no transaction job, or one that has already finished, abort sends no command
            // and returns at once.
            if (it.isActive) {
                // CancelWaitCommand tells the terminal to stop its current wait. The join that
                // follows holds abort until the transaction coroutine finishes.
                commandResponseHandler.handleCommands(CancelWaitCommand)
                it.join()
            }
        }
    }

    /**
     * Given to the onlineAuth callback. requestData is what must be authorized, and
     * continueOnlineAuth feeds the host response back into the transaction.
     */
    interface OnlineAuthContinuation {
        val requestData: PaymentData

        fun continueOnlineAuth(
            onlineResponseData: OnlineResponseData
        )
    }

    private data class OnlineAuthContinuationImpl(
        override val requestData: PaymentData,
        val coroutineContinuation: Continuation<OnlineResponseData>
    ) : OnlineAuthContinuation {
        override fun continueOnlineAuth(onlineResponseData: OnlineResponseData) {
            // A continuation from suspendCoroutine may be resumed only once; a second call throws
            // IllegalStateException.
            coroutineContinuation.resume(onlineResponseData)
        }
    }

    interface DccContinuation {
        fun continueDcc(newAmount: Amount)
    }

    private data class DccContinuationImpl(
        val coroutineContinueDcc: Continuation<Amount>
    ) : DccContinuation {
        override fun continueDcc(newAmount: Amount) {
            // The same once-only rule applies: a second continueDcc call throws instead of
            // changing the amount.
            coroutineContinueDcc.resume(newAmount)
        }
    }

}
