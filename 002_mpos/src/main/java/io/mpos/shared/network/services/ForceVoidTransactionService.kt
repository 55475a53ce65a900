package io.mpos.shared.network.services

import io.mpos.core.common.obfuscated.AbstractSydatraProvider
import io.mpos.core.common.obfuscated.BackendService
import io.mpos.core.common.obfuscated.BackendServiceContext
import io.mpos.core.common.obfuscated.HttpServiceListener
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.platform.DeviceInformation
import io.mpos.provider.ProviderOptions
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.network.dto.ForceVoidPayloadDTO
import io.mpos.shared.processors.sydatra.services.response.DTOConversionHelper
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTransactionInBodyServicesResponseDTO
import io.mpos.shared.transactions.BaseTransaction
import io.mpos.shared.util.toTransaction
import io.mpos.transactions.TransactionStatusDetailsCodes

/**
 * Backend service that allows us to perform a forced void transaction
 *
 * A force void transaction can only be made when the transaction status
 * is one of:
 * - [TransactionStatusDetailsCodes.ERROR_AUTOREVERSAL_LOGOUT]
 * - [TransactionStatusDetailsCodes.ERROR_AUTOREVERSAL_INCONCLUSIVE]
 * - [TransactionStatusDetailsCodes.ERROR_AUTOREVERSAL_ERROR]
 * - [TransactionStatusDetailsCodes.ABORTED_MERCHANT_MANUALLY_REVERTED]
 *
 */
internal open class ForceVoidTransactionService(
    providerOptions: ProviderOptions,
    deviceInformation: DeviceInformation,
    httpServiceWrapper: BackendServiceContext,
) {
    companion object {
        /**
         * %s takes the transaction id, e.g. id "42" gives "transactions/42/void".
         */
        private const val ENDPOINT_TEMPLATE: String = "transactions/%s/void"

        /**
         * For a transaction to perform a [ForceVoidTransactionService] it has to be in
         * an valid [TransactionStatusDetailsCodes] state
         *
         * */
        private val validStatusCodes: List<TransactionStatusDetailsCodes> = listOf(
            TransactionStatusDetailsCodes.ERROR_AUTOREVERSAL_LOGOUT,
            TransactionStatusDetailsCodes.ERROR_AUTOREVERSAL_INCONCLUSIVE,
            TransactionStatusDetailsCodes.ERROR_AUTOREVERSAL_ERROR,
            TransactionStatusDetailsCodes.ABORTED_MERCHANT_MANUALLY_REVERTED
        )
    }

    private val dtoConversionHelper: DTOConversionHelper = DTOConversionHelper()

    /** Internal service that posts the request to the backend */
    private val internalService by lazy {
        // Built on first use, so calls rejected for an invalid status never create it. One
        // instance is reused, so each start overwrites the endpoint and listener left by the
        // previous call.
        object : AbstractSydatraProvider(deviceInformation, providerOptions, httpServiceWrapper) {
            // Exposed so the upper-level service can post a JSON payload
            fun <T, Q> postRequest(payload: Q, response: Class<T>) {
                // start sets the endpoint and listener before calling this, so the request uses
                // the current call's values.
                postJson<Q, T>(createServiceUrl(), payload, response)
            }

            fun <T> setHttpServiceListener(listener: HttpServiceListener<T>) {
                // Replaces any listener set by an earlier start call on this service.
                httpServiceListener = listener
            }
        }
    }

    /**
     * Force a void transaction
     *
     * Reports an [ErrorType.INTERNAL_INCONSISTENCY] error to the listener when the [TransactionStatusDetailsCodes] is invalid
     * */
    fun start(
        transactionId: String,
        status: TransactionStatusDetailsCodes,
        listener: ForceVoidTransactionSuccessFailureListener
    ) {
        // The status is checked before anything is posted. A rejected status reaches onFailure
        // synchronously, on the caller's thread, before start returns.
        if (!isTransactionStatusValid(status)) {
            listener.onFailure(
                DefaultMposError(
                    ErrorType.INTERNAL_INCONSISTENCY,
                    "Transaction has an invalid status for void! Expected any of $validStatusCodes but got $status"
                )
            )
            return
        }

        // Pass the listener and decode the response
        internalService.setHttpServiceListener(object : HttpServiceListener<BackendTransactionInBodyServicesResponseDTO> {
            override fun onHTTPServiceSuccess(
                service: BackendService,
                response: BackendTransactionInBodyServicesResponseDTO
            ) {
                // The backend returns the updated transaction, which is converted to the public
                // Transaction type for the caller.
                val transaction: BaseTransaction? = dtoConversionHelper.createTransactionFromBackendTransactionDTO(response.data)
                listener.onSuccess(transaction!!.toTransaction())
            }

            override fun onHTTPServiceFailure(service: BackendService, error: MposError) {
                listener.onFailure(error)
            }
        })
        val endpoint = ENDPOINT_TEMPLATE.format(transactionId)
        internalService.setEndPoint(endpoint)

        // The same status that passed the check is sent as the void reason.
        val payload = ForceVoidPayloadDTO(status)
        internalService.postRequest(payload, BackendTransactionInBodyServicesResponseDTO::class.java)
    }

    private fun isTransactionStatusValid(status: TransactionStatusDetailsCodes): Boolean {
        return status in validStatusCodes
    }
}
