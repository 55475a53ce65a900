/*
 * Sends a forced void for one transaction to the backend and reports the outcome through a
 * success/failure listener. start first rejects any status outside a fixed set, then installs a
 * response listener on the internal service, sets the endpoint for the transaction id and posts
 * the status as the payload. On success the returned DTO is converted into a Transaction; on
 * failure the MposError is passed on unchanged.
 */
package io.mpos.shared.network.services

import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import io.mpos.core.common.obfuscated.HttpServiceListener
import io.mpos.core.common.obfuscated.HttpService
import io.mpos.core.common.obfuscated.ServiceWrapper
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.platform.DeviceInformation
import io.mpos.provider.ProviderOptions
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.network.dto.ForceVoidPayloadDTO
import io.mpos.shared.processors.sydatra.services.response.DTOConversionHelper
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTransactionInBodyServicesResponseDTO
import io.mpos.transactions.TransactionStatusDetailsCodes

class ForceVoidTransactionService @AssistedInject constructor(
    @Assisted providerOptions: ProviderOptions,
    deviceInformation: DeviceInformation,
    httpServiceWrapper: ServiceWrapper,
) {
    private val dtoConversionHelper = DTOConversionHelper()
    private val internalService = ForceVoidTransactionServiceInternalService(
        deviceInformation,
        providerOptions,
        httpServiceWrapper,
    )

    fun start(
        transactionId: String,
        status: TransactionStatusDetailsCodes,
        listener: ForceVoidTransactionSuccessFailureListener
    ) {
        // A rejected status fails right away on the caller's thread, and no request is sent.
        if (!isTransactionStatusValid(status)) {
            listener.onFailure(
                DefaultMposError(
                    ErrorType.INTERNAL_INCONSISTENCY,
                    "Transaction has an invalid status for void! Expected any of $validStatusCodes but got $status",
                )
            )
            return
        }
        // The listener is registered before the request is posted; because internalService is one
        // instance per service, each start call overwrites the listener set by the previous call.
        internalService.setHttpServiceListener(
            object :
                HttpServiceListener<BackendTransactionInBodyServicesResponseDTO> {
                override fun onHTTPServiceSuccess(
                    service: HttpService,
                    response: BackendTransactionInBodyServicesResponseDTO
                ) {
                    // response.data holds the backend transaction DTO, which becomes the
                    // Transaction handed to the caller.
                    val transaction = dtoConversionHelper.createTransactionFromBackendTransactionDTO(response.data)
                    listener.onSuccess(transaction)
                }

                override fun onHTTPServiceFailure(service: HttpService, error: MposError) {
                    listener.onFailure(error)
                }
            }
        )
        // For example, the id "abc" yields the endpoint "transactions/abc/void".
        internalService.setEndPoint(ENDPOINT_TEMPLATE.format(transactionId))
        val payload = ForceVoidPayloadDTO(status)
        internalService.postRequest(payload, BackendTransactionInBodyServicesResponseDTO::class.java)
    }

    private fun isTransactionStatusValid(status: TransactionStatusDetailsCodes): Boolean {
        return validStatusCodes.contains(status)
    }

    companion object {
        private const val ENDPOINT_TEMPLATE = "transactions/%s/void"
        /**
         * Only these autoreversal errors and the manual merchant revert are accepted as void
         * reasons; the list is also printed in the rejection message.
         */
        private val validStatusCodes = listOf(
            TransactionStatusDetailsCodes.ERROR_AUTOREVERSAL_LOGOUT,
            TransactionStatusDetailsCodes.ERROR_AUTOREVERSAL_INCONCLUSIVE,
            TransactionStatusDetailsCodes.ERROR_AUTOREVERSAL_ERROR,
            TransactionStatusDetailsCodes.ABORTED_MERCHANT_MANUALLY_REVERTED,
        )
    }
}
