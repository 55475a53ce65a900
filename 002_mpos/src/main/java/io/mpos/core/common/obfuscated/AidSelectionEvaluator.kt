/*
 * Picks and orders the card applications that may be used, by matching AID prefixes. evaluate
 * tries the preferred entries first and falls back to the standard entries only when no preferred
 * entry matches. The chosen applications are sorted by index, and an empty list comes back when
 * neither list matches.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.paymentdetails.DefaultApplicationInformation
import io.mpos.shared.workflows.evaluator.AidEvaluator

class AidSelectionEvaluator(private val aidRules: AidConstraints) : AidEvaluator {

    override fun evaluate(applications: List<DefaultApplicationInformation>): List<DefaultApplicationInformation> {
        // Applications with no index sort as 255, after any lower index; sortedBy is stable, so
        // ties keep their match order.
        val defaultIndex = 0xFF

        // Try finding matches in the preferred list first
        val preferredMatches = filterApplicationsByAids(aidRules.preferredPriorities, applications)
        if (preferredMatches.isNotEmpty()) {
            return preferredMatches.sortedBy { it.index ?: defaultIndex }
        }

        // Try standard priorities if first list had no matches
        val standardMatches = filterApplicationsByAids(aidRules.standardPriorities, applications)
        return if (standardMatches.isNotEmpty()) {
            standardMatches.sortedBy { it.index ?: defaultIndex }
        } else {
            emptyList()
        }
    }

    /**
     * Only the priority group met first in list order counts, not the smallest number: if entries
     * with priority 2 then 1 both match, group 2 wins. An application matched by two entries of
     * that group is listed twice.
     */
    private fun filterApplicationsByAids(
        aidEntries: List<AidConstraints.Entry>,
        applications: List<DefaultApplicationInformation>
    ): List<DefaultApplicationInformation> {
        // Only the first priority group with a matching application is used
        return aidEntries
            .filter { aidEntry -> applications.any { it.applicationIdentifier?.startsWith(aidEntry.aid) == true } }
            .groupBy { it.priority }
            .toList()
            .take(1)
            .flatMap { (_, aids) ->
                aids.flatMap { aid ->
                    applications.filter { it.applicationIdentifier?.startsWith(aid.aid) == true }
                }
            }
    }
}
