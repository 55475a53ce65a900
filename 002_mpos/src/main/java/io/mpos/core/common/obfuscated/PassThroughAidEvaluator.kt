/*
 * An AidEvaluator that returns the given AID list itself, unchanged; AidEvaluatorFactory picks it
 * when preferred selection does not apply.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.paymentdetails.DefaultApplicationInformation
import io.mpos.shared.workflows.evaluator.AidEvaluator

/**
 * Aid list will pass through without changes.
 */
class PassThroughAidEvaluator : AidEvaluator {

    override fun evaluate(aidEntryList: List<DefaultApplicationInformation>): List<DefaultApplicationInformation> {
        return aidEntryList
    }

}
