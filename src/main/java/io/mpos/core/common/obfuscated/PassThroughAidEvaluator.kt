/*
 * AID evaluator that returns the very list it receives, with no filtering or reordering.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.paymentdetails.DefaultApplicationInformation
import io.mpos.shared.workflows.evaluator.AidEvaluator

class PassThroughAidEvaluator : AidEvaluator {
    override fun evaluate(aidEntryList: List<DefaultApplicationInformation>): List<DefaultApplicationInformation> =
        aidEntryList
}
