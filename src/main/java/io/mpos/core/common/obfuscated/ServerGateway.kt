/*
 * Runs card-payment transactions against the SDK backend. Each TransactionRequest goes by type to
 * a handler that sends an in-progress state, loads merchant credentials, builds a backend request
 * from cached accessory and payment-detail data, calls SdkBackendApi and then sends a completion
 * state through sendResponse. Four in-memory caches hold the shared state: accessories by
 * accessory id, merchant secrets by merchant id, transaction summaries by client id and then by
 * backend id, and payment verification details by transaction id. Execute replaces the cached
 * payment details with the data the backend returns, so a later finalize or void reads the
 * backend's version of the card data.
 */
package io.mpos.core.common.obfuscated

import io.mpos.backend.api.ExecuteTransactionRequest
import io.mpos.backend.api.ExecuteTransactionRequest.CardPresent
import io.mpos.backend.api.FinalizeTransaction
import io.mpos.backend.api.FinalizeTransactionRequest
import io.mpos.backend.api.MerchantCredentials
import io.mpos.backend.api.Reader
import io.mpos.backend.api.ReaderInfo
import io.mpos.backend.api.RegisterTransaction
import io.mpos.backend.api.RegisterTransactionRequest
import io.mpos.backend.api.SdkBackendApi
import io.mpos.backend.api.Transaction
import io.mpos.backend.api.VoidTransaction
import io.mpos.backend.api.VoidTransactionRequest
import io.mpos.cache.CacheableMerchantSecret
import io.mpos.cache.MemoryCache
import io.mpos.core.common.obfuscated.TransactionRequest.ExecuteTransaction
import io.mpos.core.common.obfuscated.TransactionRequest.FinalizeTransaction as FinalizeTransaction2
import io.mpos.core.common.obfuscated.TransactionRequest.RegisterTransaction as RegisterTransaction2
import io.mpos.core.common.obfuscated.TransactionRequest.VoidTransaction as VoidTransaction2
import io.mpos.feature.BaseGateway
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory
import io.mpos.shared.helper.TimeHelper
import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper
import io.mpos.shared.processors.sydatra.services.response.DTOConversionHelper
import io.mpos.shared.processors.sydatra.services.response.dto.BackendPaymentDetailsDTO
import io.mpos.shared.processors.sydatra.services.response.dto.BackendPaymentDetailsIccDataDTO
import io.mpos.specs.bertlv.TLVHelper
import io.mpos.specs.bertlv.TlvObject
import io.mpos.specs.helper.ByteHelper
import io.mpos.transactions.TransactionWorkflowType
import kotlinx.coroutines.CoroutineScope

/**
 * Receives TransactionRequest values in handleRequest and publishes TransactionState2 values; the
 * scope and the name "ServerGateway" are passed to BaseGateway.
 */
internal class ServerGateway(
    backendApi: SdkBackendApi,
    accessoryMemCache: MemoryCache<String, AbstractPaymentAccessory>,
    merchantMemCache: MemoryCache<String, CacheableMerchantSecret>,
    transactionMemCache: MemoryCache<String, TransactionSummary>,
    paymentDetailsMemCache: MemoryCache<String, PaymentVerificationDetails>,
    scope: CoroutineScope
) : BaseGateway<TransactionRequest, TransactionState2>(scope, "ServerGateway"),
    TransactionGateway {

    private val backendApi = backendApi
    /**
     * Register and execute look up their accessory id here with !!, so the accessory must already
     * be cached.
     */
    private val accessoryCache = accessoryMemCache
    private val merchantCache = merchantMemCache
    private val transactionCache = transactionMemCache
    private val paymentDetailsCache = paymentDetailsMemCache

    /**
     * Each handler suspends on its backend call, so its completion state is sent only after that
     * call returns without throwing.
     */
    override suspend fun handleRequest(request: TransactionRequest) {
        when (request) {
            is RegisterTransaction2 -> handleRegister(request)
            is ExecuteTransaction -> handleExecute(request)
            is FinalizeTransaction2 -> handleFinalize(request)
            is VoidTransaction2 -> handleVoid(request)
        }
    }

    /**
     * The summary is cached under the client id before the backend call, so it is still there if
     * registration fails. After a successful registration it moves under the backend identifier.
     */
    private suspend fun handleRegister(request: RegisterTransaction2) {
        // cache the transaction summary
        transactionCache.putSafe(
            request.clientTransactionId,
            TransactionSummary(
                id = request.clientTransactionId,
                amount = request.amount,
                currency = request.currency,
                subject = request.subject
            )
        )
        sendResponse(TransactionState2.TransactionRegistering(request.clientTransactionId))
        // A missing accessory makes !! throw after TransactionRegistering has already been sent
        // and before the backend is contacted.
        val accessory = accessoryCache.getSafe(request.accessoryId)!!

        val merchantCredentials = loadMerchantCredentials(request)
        val readerInfo = buildReaderInfo(accessory)
        val registerRequest = buildRegisterRequest(request, accessory)
        val backendResponse = backendApi.registerTransaction(
            merchantCredentials,
            readerInfo,
            registerRequest
        )
        // A null response throws here, and the summary then stays keyed by the client id.
        val backendTransactionId: String = backendResponse!!.data.identifier

        // re-key the transaction summary under the backend identifier
        val transactionSummary = transactionCache.getSafe(request.clientTransactionId)!!
        // Removing before re-inserting leaves one entry per transaction. For example, client id c1
        // registered as backend b7 ends with key b7 holding a summary whose id is also b7.
        transactionCache.removeSafe(request.clientTransactionId)
        transactionCache.putSafe(backendTransactionId, transactionSummary.copy(id = backendTransactionId))

        // This is the only state that carries both the client id and the backend id.
        sendResponse(TransactionState2.TransactionRegistered(request.clientTransactionId, backendTransactionId))
    }

    /**
     * Sends the card-present data built from the cached payment details. It then overwrites their
     * allData with the backend's view of the transaction and re-caches them under the same
     * transaction id.
     */
    private suspend fun handleExecute(request: ExecuteTransaction) {
        sendResponse(TransactionState2.TransactionExecuting(request.accessoryId, request.transactionId))
        val merchantCredentials = loadMerchantCredentials(request)
        val backendRequest = buildExecuteRequest(request.transactionId, request.accessoryId)
        val backendResponse = backendApi.executeTransaction(
            merchantCredentials,
            request.transactionId,
            backendRequest
        )
        // store payment details
        val paymentDetails = paymentDetailsCache.getSafe(request.transactionId)!!
        // copy keeps the other cached fields, such as source, paymentScheme and
        // verificationMethod, and replaces only allData.
        val updatedPaymentDetails = paymentDetails.copy(
            allData = backendResponse!!.data.transaction.toPaymentDetailsData())
        paymentDetailsCache.putSafe(request.transactionId, updatedPaymentDetails)
        sendResponse(TransactionState2.TransactionExecuted(request.accessoryId, request.transactionId))
    }

    /**
     * The backend response is ignored and no cache is written. Finalize only reads the payment
     * details that execute stored.
     */
    private suspend fun handleFinalize(request: FinalizeTransaction2) {
        sendResponse(TransactionState2.TransactionFinalizing(request.accessoryId, request.transactionId))
        val merchantCredentials = loadMerchantCredentials(request)
        val backendRequest = buildFinalizeRequest(request.transactionId)
        backendApi.finalizeTransaction(
            merchantCredentials,
            request.transactionId,
            backendRequest
        )
        sendResponse(TransactionState2.TransactionFinalized(request.accessoryId, request.transactionId))
    }

    /**
     * The backend gets the reason as its toString() text, while the voided state carries the
     * original voidReason value.
     */
    private suspend fun handleVoid(request: VoidTransaction2) {
        sendResponse(TransactionState2.TransactionVoiding(request.accessoryId, request.transactionId))
        val merchantCredentials = loadMerchantCredentials(request)
        val backendRequest = buildVoidRequest(request.transactionId, request.voidReason.toString())
        backendApi.voidTransaction(
            merchantCredentials,
            request.transactionId,
            backendRequest
        )
        sendResponse(TransactionState2.TransactionVoided(request.accessoryId, request.transactionId, request.voidReason))
    }

    /**
     * Every registration is sent as type CHARGE with workflow POS. Details are built from an empty
     * map and false, and the reader type is the accessory type's toString().
     */
    private fun buildRegisterRequest(
        request: RegisterTransaction2,
        accessory: AbstractPaymentAccessory
    ): RegisterTransactionRequest {
        return RegisterTransactionRequest(
            RegisterTransaction(
                amount = request.amount,
                autoCapture = request.autoCapture,
                currency = request.currency,
                details = RegisterTransaction.Details(emptyMap(), false),
                localTimeZone = TimeHelper.getCurrentTimeZoneString(),
                mode = request.providerMode,
                reader = Reader(
                    request.accessoryId,
                    accessory.accessoryDetails.accessoryType.toString()
                ),
                subject = request.subject,
                type = "CHARGE",
                workflow = "POS"
            )
        )
    }

    /**
     * The payment details and the accessory must both be cached, or !! throws. Each missing
     * cryptogram or card field is sent as an empty string rather than null. For example, a card
     * that produced only an ARQC sends aac and tc as empty strings.
     */
    private suspend fun buildExecuteRequest(transactionId: String, accessoryId: String): ExecuteTransactionRequest {
        val paymentVerificationDetails = paymentDetailsCache.getSafe(transactionId)!!
        val accessory = accessoryCache.getSafe(accessoryId)!!

        // The cached entries are copied into a new DefaultPaymentDetails so
        // PaymentDetailsIccWrapper can read the ICC fields; putAll does not change the cached
        // allData map.
        val paymentDetails = DefaultPaymentDetails()
        paymentDetails.data.putAll(paymentVerificationDetails.allData)
        val paymentDetailsIcc = PaymentDetailsIccWrapper(paymentDetails)

        return ExecuteTransactionRequest(
            CardPresent(
                iccData = CardPresent.IccData(
                    aac = paymentDetailsIcc.dataAac?.let { toHexFromTlv(it) } ?: "",
                    arqc = paymentDetailsIcc.dataArqc?.let { toHexFromTlv(it) } ?: "",
                    tc = paymentDetailsIcc.dataTc?.let { toHexFromTlv(it) } ?: "",
                ),
                maskedAccountNumber = paymentDetailsIcc.iccInformation?.maskedAccountNumber ?: "",
                maskedTrack2 = paymentDetailsIcc.iccInformation?.maskedTrack2 ?: "",
                mode = paymentVerificationDetails.source.toString(),
                paymentScheme = paymentVerificationDetails.paymentScheme,
                reader = Reader(
                    accessoryId,
                    accessory.accessoryDetails.accessoryType.toString()
                ),
                sred = CardPresent.EncryptedData(
                    data = paymentDetailsIcc.iccInformation?.sredData ?: "",
                    ksn = paymentDetailsIcc.iccInformation?.sredKSN ?: ""
                ),
                verificationMethod = paymentVerificationDetails.verificationMethod,
                // PIN data is only sent when both the block and its KSN are present
                pin = paymentDetailsIcc.iccInformation
                    ?.takeIf { it.pinData != null && it.pinKSN != null }
                    ?.let { iccInformation ->
                        CardPresent.EncryptedData(
                            data = iccInformation.pinData,
                            ksn = iccInformation.pinKSN
                        )
                    }
            ),
            localTimeZone = TimeHelper.getCurrentTimeZoneString(),
            workflow = "POS"
        )
    }

    /**
     * Rebuilds the backend's payment details as DTOs, including the ARPC that the execute request
     * never sends. It then runs them through DTOConversionHelper with the POS workflow to get the
     * same key/value map form that allData holds. The cast throws ClassCastException if the helper
     * returns a type that is not DefaultPaymentDetails.
     */
    private fun Transaction.toPaymentDetailsData(): Map<String, Any> {
        val dtoConversionHelper = DTOConversionHelper()
        val paymentDetails = BackendPaymentDetailsDTO().also { details ->
            details.scheme = this.paymentDetails.scheme
            details.source = this.paymentDetails.source
            details.maskedAccount = this.paymentDetails.maskedAccount
            details.cardholderName = this.paymentDetails.cardholderName
            details.maskedTrack2 = this.paymentDetails.maskedTrack2
            details.additionalCustomerVerification = this.paymentDetails.additionalCustomerVerification
            details.iccData = BackendPaymentDetailsIccDataDTO().also { iccDetailsDto ->
                iccDetailsDto.arqc = this.paymentDetails.iccData.arqc
                iccDetailsDto.arpc = this.paymentDetails.iccData.arpc
                iccDetailsDto.aac = this.paymentDetails.iccData.aac
                iccDetailsDto.tc = this.paymentDetails.iccData.tc
            }
        }
        return (dtoConversionHelper.createPaymentDetailsFromDTO(
            paymentDetails,
            TransactionWorkflowType.POS) as DefaultPaymentDetails).data
    }

    /**
     * Only the TC cryptogram and the masked card fields are sent, and captured is always false.
     */
    private suspend fun buildFinalizeRequest(transactionId: String): FinalizeTransactionRequest {
        // The details must already be cached under this transaction id, or !! throws before the
        // backend is called.
        val paymentVerificationDetails = paymentDetailsCache.getSafe(transactionId)!!

        val paymentDetails = DefaultPaymentDetails()
        paymentDetails.data.putAll(paymentVerificationDetails.allData)
        val paymentDetailsIcc = PaymentDetailsIccWrapper(paymentDetails)

        return FinalizeTransactionRequest(
            FinalizeTransaction(
                captured = false,
                localTimeZone =  TimeHelper.getCurrentTimeZoneString(),
                paymentDetails = FinalizeTransaction.PaymentDetails(
                    maskedAccount = paymentDetailsIcc.iccInformation?.maskedAccountNumber ?: "",
                    maskedTrack2 = paymentDetailsIcc.iccInformation?.maskedTrack2 ?: "",
                    iccData = FinalizeTransaction.PaymentDetails.IccData(
                        tc = paymentDetailsIcc.dataTc?.let { toHexFromTlvTc(it) } ?: ""
                    )
                )
            )
        )
    }

    private suspend fun buildVoidRequest(transactionId: String, voidReason: String): VoidTransactionRequest {
        // a voided transaction may have no cached payment details
        val paymentVerificationDetails = paymentDetailsCache.getSafe(transactionId)

        // This is null when nothing is cached. Every masked field and the ARQC are then sent as
        // null, not as the empty strings that execute and finalize use.
        val paymentDetailsIcc = paymentVerificationDetails?.let { verificationDetails ->
            val paymentDetails = DefaultPaymentDetails()
            paymentDetails.data.putAll(verificationDetails.allData)
            return@let PaymentDetailsIccWrapper(paymentDetails)
        }

        // As in finalize, captured is always false; only the void request also carries a reason.
        return VoidTransactionRequest(
            VoidTransaction(
                captured = false,
                localTimeZone =  TimeHelper.getCurrentTimeZoneString(),
                paymentDetails = VoidTransaction.PaymentDetails(
                    maskedAccount = paymentDetailsIcc?.iccInformation?.maskedAccountNumber,
                    maskedTrack2 = paymentDetailsIcc?.iccInformation?.maskedTrack2,
                    iccData = VoidTransaction.PaymentDetails.IccData(
                        arqc = paymentDetailsIcc?.dataArqc?.let { toHexFromTlvArqc(it) }
                    )
                )
            ),
            reason = voidReason
        )
    }

    /**
     * Maps accessory details field by field, with firmwareVersion taken from osVersion and model
     * taken from type.
     */
    private fun buildReaderInfo(accessory: AbstractPaymentAccessory): ReaderInfo = ReaderInfo(
        model = accessory.accessoryDetails.type,
        softwareVersion = accessory.accessoryDetails.softwareVersion,
        firmwareVersion = accessory.accessoryDetails.osVersion,
        serialNumber = accessory.accessoryDetails.serialNumber
    )

    /**
     * Combines the request's merchantId and providerMode with the cached secret value. A missing
     * merchant entry makes !! throw before any backend call, after the handler's first state has
     * been sent.
     */
    private suspend fun loadMerchantCredentials(request: TransactionRequest): MerchantCredentials =
        merchantCache.getSafe(request.merchantId)!!.let {
            MerchantCredentials(
                merchantId = request.merchantId,
                merchantSecret = it.value,
                providerMode = request.providerMode
            )
        }

    /**
     * Serializes the TLV objects into one flat byte sequence and renders it as hex with
     * ByteHelper.toHexShortString; execute uses it for aac, arqc and tc.
     */
    private fun toHexFromTlv(objects: Array<out TlvObject?>)
        = ByteHelper.toHexShortString(TLVHelper.serializeFlatTlvObjects(objects))

    /**
     * Uses the same serialization and hex rendering to produce the TC that finalize sends.
     */
    private fun toHexFromTlvTc(objects: Array<out TlvObject?>)
        = ByteHelper.toHexShortString(TLVHelper.serializeFlatTlvObjects(objects))

    /**
     * Uses the same serialization and hex rendering to produce the ARQC that void sends when
     * payment details are cached.
     */
    private fun toHexFromTlvArqc(objects: Array<out TlvObject?>)
        = ByteHelper.toHexShortString(TLVHelper.serializeFlatTlvObjects(objects))
}
