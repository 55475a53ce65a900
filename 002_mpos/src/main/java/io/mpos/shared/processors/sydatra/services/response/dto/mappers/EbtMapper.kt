/*
 * Converts EBT data in both directions between transactions and backend DTOs. Outgoing data comes
 * from the transaction's EBT workflow configuration and, for vouchers, the manually entered
 * payment details. Incoming backend EBT details are copied into a fresh EbtDetails. The two
 * methods share no state.
 */
package io.mpos.shared.processors.sydatra.services.response.dto.mappers

import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.paymentdetails.PaymentDetailsManualInputWrapper
import io.mpos.shared.processors.sydatra.services.response.dto.BackendEbtDataDTO
import io.mpos.shared.processors.sydatra.services.response.dto.BackendEbtDetailsDTO
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.PaymentDetailsSourceSerializer
import io.mpos.shared.transactions.DefaultEbtDetails
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.EbtDetails
import io.mpos.transactions.parameters.EbtWorkflowConfiguration

internal class EbtMapper {

    fun createEbtData(transaction: DefaultTransaction): BackendEbtDataDTO {
        // Payment details must be set and be DefaultPaymentDetails: null throws
        // NullPointerException and any other type throws ClassCastException.
        val paymentDetails = transaction.paymentDetails!! as DefaultPaymentDetails
        PaymentDetailsSourceSerializer.getInstance().serialize(paymentDetails.source)
        val paymentDetailsManualInputWrapper = PaymentDetailsManualInputWrapper(paymentDetails)

        // The safe cast makes a null or non-EBT configuration throw IllegalStateException before
        // any DTO is built.
        val workflowConfiguration = transaction.workflowConfiguration as? EbtWorkflowConfiguration
            ?: throw IllegalStateException("EbtWorkflowConfiguration required when creating EBT card data")

        // Only voucher transactions add the voucher number and authorization code from manual
        // input. Other transactions send only the flags and the category.
        if (workflowConfiguration.isVoucher) {
            return BackendEbtDataDTO(
                workflowConfiguration.isVoucher,
                workflowConfiguration.isBalanceInquiry,
                workflowConfiguration.category,
                paymentDetailsManualInputWrapper.ebtVoucherNumber,
                paymentDetailsManualInputWrapper.ebtAuthorizationCode
            )
        } else {
            return BackendEbtDataDTO(
                workflowConfiguration.isVoucher,
                workflowConfiguration.isBalanceInquiry,
                workflowConfiguration.category
            )
        }
    }

    fun createEbtDetails(ebtDetailsDTO: BackendEbtDetailsDTO): EbtDetails {
        val ebtDetails = DefaultEbtDetails()
        // Each field is copied only when it is non-null, so a value missing from the response
        // leaves that field as DefaultEbtDetails constructed it.
        ebtDetailsDTO.category?.let { ebtDetails.category = it }
        ebtDetailsDTO.voucherNumber?.let { ebtDetails.voucherNumber = it }
        ebtDetailsDTO.currentBalance?.let { ebtDetails.currentBalance = it }
        ebtDetailsDTO.currency?.let { ebtDetails.currency = it }
        return ebtDetails
    }

}
