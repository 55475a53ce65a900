package io.mpos.shared.workflows.evaluator

import io.mpos.shared.paymentdetails.DefaultApplicationInformation

/**
 * Picks, from the applications a card offers, those the transaction may use, in the order to offer them.
 */
interface AidEvaluator {
    fun evaluate(applications: List<DefaultApplicationInformation>): List<DefaultApplicationInformation>
}
