/*
 * Carries the locale picked in a language-selection step as a transaction action response.
 */
package io.mpos.shared.transactions.actionresponse

import io.mpos.transactions.actionresponse.TransactionActionResponse
import java.util.Locale

data class TransactionActionLanguageSelectionResponse(
    val selectedLocale: Locale
) : TransactionActionResponse()
