/*
 * Carries the Interac account type chosen during a transaction, sent back as an action response.
 */
package io.mpos.shared.transactions.actionresponse

import io.mpos.paymentdetails.InteracAccountType
import io.mpos.transactions.actionresponse.TransactionActionResponse

data class TransactionActionInteracAccountSelectionResponse(
    val selectedInteracAccountType: InteracAccountType
) : TransactionActionResponse()
