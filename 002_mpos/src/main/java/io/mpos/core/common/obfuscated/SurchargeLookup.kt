package io.mpos.core.common.obfuscated

import io.mpos.accessories.AccessoryType
import io.mpos.errors.ErrorType
import io.mpos.logger.Log
import io.mpos.network.api.BackendOperationService
import io.mpos.network.api.response.BackendOperationResult
import io.mpos.network.impl.schema.paymentdetails.PaymentSourceDTO
import io.mpos.paymentdetails.PaymentDetailsSource
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.paymentdetails.IccInformation
import io.mpos.shared.paymentdetails.MagstripeInformation
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.AccessoryTypeSerializer
import io.mpos.shared.transactions.BaseTransaction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Card and reader details are read inside the launched job, so the extraction runs on the scope's
 * dispatcher, not on the caller's thread.
 */
object SurchargeLookup {
    /**
     * Launches the surcharge lookup on the given service.
     *
     * It creates a job on the provided coroutine scope, which will extract card and reader details from the provided transaction,
     * calls the provided BackendOperationService and maps the response back, having the given listener called at the end.
     *
     * @param scope coroutine scope to launch the lookup on
     * @param service backend operation service providing the actual call
     * @param transaction transaction to perform lookup for
     * @param listener result listener
     */
    @JvmStatic
    fun launchSurchargeLookup(
        scope: CoroutineScope,
        service: BackendOperationService,
        transaction: BaseTransaction,
        listener: SurchargeLookupListener
    ): Job =
        scope.launch {
            // Only ICC, NFC_ICC, NFC_MAGSTRIPE, MAGNETIC_STRIPE and MAGNETIC_STRIPE_FALLBACK can
            // yield card details. Every other source ends here with PARAMETER_INVALID.
            val cardDetails = extractCardDetails(transaction)
            val readerDetails = extractReaderDetails(transaction)

            // Early failure if we have insufficient card details
            if (cardDetails == null) {
                Log.e(
                    "SurchargeLookupService",
                    "Failed to extract card details for surcharge lookup"
                )
                // The backend is not called when card details are missing, and the listener gets
                // exactly one error callback.
                listener.onSurchargeFailed(DefaultMposError(ErrorType.PARAMETER_INVALID))
                return@launch
            }

            // Sources that reach this call have already passed extractCardDetails, so UNKNOWN
            // never gets here and mapPaymentSource does not throw on this path.
            val result =
                service.surchargeLookup(
                    merchantIdentifier = transaction.sessionIdentifier,
                    scheme = transaction.paymentDetails.scheme.name,
                    paymentSource =
                        mapPaymentSource(transaction.paymentDetails.source).name,
                    maskedCardNumber = cardDetails.maskedCardNumber,
                    sredData = cardDetails.sredData,
                    ksn = cardDetails.ksn,
                    readerSerialNumber = readerDetails.serialNumber,
                    readerType = readerDetails.type
                )

            when (result) {
                is BackendOperationResult.Success -> {
                    // The transaction is handed back together with the result, so the listener
                    // does not have to keep its own reference.
                    listener.onSurchargeLoaded(transaction, result.successData)
                }
                is BackendOperationResult.Failure -> {
                    listener.onSurchargeFailed(
                        DefaultMposError(
                            result.errorType,
                            result.developerMessage
                        )
                    )
                }
            }
        }

    /**
     * The mapping is one to one, except UNKNOWN, which throws IllegalStateException through
     * error().
     */
    private fun mapPaymentSource(source: PaymentDetailsSource): PaymentSourceDTO =
        when (source) {
            PaymentDetailsSource.ICC -> PaymentSourceDTO.ICC
            PaymentDetailsSource.MAGNETIC_STRIPE -> PaymentSourceDTO.MAGSTRIPE
            PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK -> PaymentSourceDTO.MAGSTRIPE_AS_FALLBACK
            PaymentDetailsSource.MANUAL -> PaymentSourceDTO.MANUAL
            PaymentDetailsSource.NFC_ICC -> PaymentSourceDTO.NFC_ICC
            PaymentDetailsSource.NFC_MAGSTRIPE -> PaymentSourceDTO.NFC_MAGSTRIPE
            PaymentDetailsSource.BARCODE -> PaymentSourceDTO.BARCODE
            PaymentDetailsSource.QR_CODE -> PaymentSourceDTO.QR_CODE
            PaymentDetailsSource.UNKNOWN ->
                error("A payment source of UNKNOWN cannot be mapped to PaymentSourceDTO")
        }

    /**
     * Extracts card details from a transaction for surcharge lookup.
     *
     * @param transaction the transaction to extract card details from
     * @return CardDetails if valid card data is present, null otherwise
     */
    private fun extractCardDetails(transaction: BaseTransaction): CardDetails? {
        // The safe cast gives null for details that are not DefaultPaymentDetails, and that null
        // is passed to the wrappers unchanged.
        val paymentDetails = transaction.paymentDetails as? DefaultPaymentDetails
        return when (transaction.paymentDetails.source) {
            // NFC_MAGSTRIPE is read through the ICC wrapper, not the magstripe one.
            PaymentDetailsSource.ICC,
            PaymentDetailsSource.NFC_ICC,
            PaymentDetailsSource.NFC_MAGSTRIPE ->
                PaymentDetailsIccWrapper(paymentDetails)
                    .iccInformation
                    ?.let(::cardDetailsFromIcc)

            PaymentDetailsSource.MAGNETIC_STRIPE,
            PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK ->
                PaymentDetailsMagstripeWrapper(paymentDetails)
                    .magstripeInformation
                    ?.let(::cardDetailsFromMagstripe)

            else -> null
        }
    }

    /**
     * ICC and magstripe information map to the same three fields, so both card paths send the same
     * lookup shape.
     */
    private fun cardDetailsFromMagstripe(information: MagstripeInformation) =
        CardDetails(
            maskedCardNumber = information.maskedAccountNumber,
            sredData = information.sredData,
            ksn = information.sredKSN
        )

    private fun cardDetailsFromIcc(information: IccInformation) =
        CardDetails(
            maskedCardNumber = information.maskedAccountNumber,
            sredData = information.sredData,
            ksn = information.sredKSN
        )

    /**
     * Extracts reader details from a transaction for surcharge lookup.
     *
     * @param transaction the transaction to extract reader details from
     * @return ReaderDetails with accessory information
     */
    private fun extractReaderDetails(transaction: BaseTransaction): ReaderDetails {
        val accessoryDetails = transaction.accessoryDetails
        val serialNumber = accessoryDetails.serialNumber
        val type =
            when (val accessoryType = accessoryDetails.accessoryType) {
                // Only mock readers send the raw type string. Every other accessory type goes
                // through AccessoryTypeSerializer.
                AccessoryType.MOCK -> accessoryDetails.type
                else -> AccessoryTypeSerializer.getInstance().serialize(accessoryType)
            }
        return ReaderDetails(serialNumber, type)
    }

    /**
     * All three fields are non-null, so the lookup always sends a masked number, SRED data and a
     * KSN.
     */
    private data class CardDetails(
        val maskedCardNumber: String,
        val sredData: String,
        val ksn: String
    )

    /**
     * Reader details extracted from a transaction.
     *
     * @property serialNumber reader serial number
     * @property type reader type (may be null)
     */
    private data class ReaderDetails(
        val serialNumber: String,
        val type: String?
    )
}
