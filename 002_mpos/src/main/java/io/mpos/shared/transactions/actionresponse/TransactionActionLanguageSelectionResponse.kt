/*
 * Wraps the locale picked in reply to a transaction action as a TransactionActionResponse.
 */
package io.mpos.shared.transactions.actionresponse

import io.mpos.transactions.actionresponse.TransactionActionResponse

import java.util.Locale

data class TransactionActionLanguageSelectionResponse(val selectedLocale: Locale) : TransactionActionResponse() {

    /**
     * Shows the selected locale with the class name.
     */
    override fun toString(): String {
        return "TransactionActionLanguageSelectionResponse(selectedLocale=$selectedLocale)"
    }

}
