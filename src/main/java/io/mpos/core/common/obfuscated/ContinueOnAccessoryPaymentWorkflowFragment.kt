/*
 * Resumes card processing on the transaction's payment accessory with the onlineAuthorization flag
 * and reports the outcome to the workflow listener. start records a profiler begin mark, then
 * continueTransaction may strip ARPC data from the payment details before handing off to the
 * accessory's card processing module, whose listener routes to the inherited notify methods.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.shared.accessories.ProcessingOnDeviceMeasurement
import io.mpos.shared.accessories.modules.listener.CardProcessingContinueTransactionListener
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.helper.Profiler
import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.specs.bertlv.TLVHelper
import io.mpos.specs.emv.TagAuthorisationResponseCode
import io.mpos.specs.helper.containsBytes
import io.mpos.transactions.Transaction

/**
 * Implementation of a {@link io.mpos.core.common.obfuscated.WorkflowFragment} which continues a transaction using an accessory.
 */
internal class ContinueOnAccessoryPaymentWorkflowFragment(
    transaction: DefaultTransaction,
    workflow: AbstractPaymentWorkflow,
    private val onlineAuthorization: Boolean,
    callback: DefaultTransactionListener?,
    profiler: Profiler
) : WorkflowFragment(transaction, workflow, callback, profiler) {

    override fun start() {
        ProcessingOnDeviceMeasurement.reportBegin(profiler, "ContinueOnAccessoryPaymentWorkflowFragment")
        continueTransaction()
    }

    private fun continueTransaction() {
        // An aborted fragment returns here without touching the accessory or calling the listener.
        if (processingState == StepStatus.ABORT) {
            return
        }

        // With no accessory the failure is reported as ACCESSORY_ERROR, so the module call below
        // never sees null.
        val accessory = transaction.getAccessory() ?: run {
            notifyFailure(DefaultMposError(ErrorType.ACCESSORY_ERROR, "Accessory null"))
            return
        }
        // Runs before the module call so the accessory receives payment details with ARPC data
        // already removed where it applies.
        clearDataArpcIfSupported(accessory)

        accessory.getCardProcessingModule().continueTransactionWithOnlineAuthorization(
            transaction,
            onlineAuthorization,
            object : CardProcessingContinueTransactionListener {
                override fun success(accessory: PaymentAccessory, baseTransaction: Transaction) {
                    notifySuccess()
                }

                override fun failure(accessory: PaymentAccessory, baseTransaction: Transaction, error: MposError) {
                    // Only the failure path closes the profiler measurement here; success carries
                    // no end report.
                    ProcessingOnDeviceMeasurement.reportEndWithError(profiler, "failed", transaction)
                    notifyFailure(error)
                }
            })
    }

    private fun clearDataArpcIfSupported(accessory: PaymentAccessory) {
        // The unchecked cast throws if the payment details are null or of another type.
        val paymentDetails = transaction.getPaymentDetails() as DefaultPaymentDetails
        val paymentDetailsIccWrapper = PaymentDetailsIccWrapper(paymentDetails)
        val dataArpc = paymentDetailsIccWrapper.getDataArpc()
        val tlvFound = TLVHelper.findFirstPrimitiveItemInArray(TagAuthorisationResponseCode.TAG_BYTES, dataArpc)

        // The ARPC data is cleared only when the response code tag exists and the accessory lists
        // its value; otherwise it stays unchanged.
        if (tlvFound != null && accessory.nativelySupportedStrongCustomerAuthenticationARCs().containsBytes(tlvFound.getValue())) {
            paymentDetailsIccWrapper.setDataArpc(null)
        }
    }
}
