/*
 * Wraps the Interac account type picked in reply to a transaction action as a
 * TransactionActionResponse.
 */
package io.mpos.shared.transactions.actionresponse

import io.mpos.paymentdetails.InteracAccountType
import io.mpos.transactions.actionresponse.TransactionActionResponse

data class TransactionActionInteracAccountSelectionResponse(val selectedInteracAccountType: InteracAccountType) : TransactionActionResponse() {

    /**
     * Shows the class name and the selected account type.
     */
    override fun toString(): String {
        return "TransactionActionInteracAccountSelectionResponse(selectedInteracAccountType=$selectedInteracAccountType)"
    }
}
