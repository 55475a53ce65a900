/*
 * Detects parameters requesting the EBT workflow and stamps that workflow onto a transaction.
 * isEbtWorkflow treats null parameters as not EBT.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposRuntimeException
import io.mpos.paymentdetails.PaymentDetailsSource
import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.transactions.BaseTransaction
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.TransactionWorkflowType
import io.mpos.transactions.parameters.TransactionParameters
import kotlin.jvm.Throws

internal object EbtWorkflowHelper {
    //region Public APIs
    @JvmStatic
    fun isEbtWorkflow(parameters: TransactionParameters?): Boolean =
        parameters != null && parameters.workflow == TransactionWorkflowType.EBT

    @JvmStatic
    @Throws(MposRuntimeException::class)
    fun applyEbtWorkflow(transaction: BaseTransaction, parameters: TransactionParameters) {
        // The casts throw ClassCastException unless the transaction is a DefaultTransaction and
        // any payment details are DefaultPaymentDetails.
        with(transaction as DefaultTransaction) {
            workflow = TransactionWorkflowType.EBT
            workflowConfiguration = parameters.workflowConfiguration
            // Null payment details are left as they are; otherwise their source is forced to
            // MANUAL.
            paymentDetails?.apply {
                (paymentDetails as DefaultPaymentDetails).source = PaymentDetailsSource.MANUAL
            }
        }
    }
    //endregion
}
