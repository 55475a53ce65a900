/*
 * Chooses which card applications to offer. Applications whose identifier starts with a preferred
 * AID win. Standard AIDs are tried only if none match, and if neither matches the result is empty.
 * Within the chosen tier only the first matching priority group is kept, and the result is sorted
 * by each application's index.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.paymentdetails.DefaultApplicationInformation
import io.mpos.shared.workflows.evaluator.AidEvaluator

/**
 * This representative extracts applications, prioritizing preferred over standard AIDs
 */
class AidApplicationEvaluator(private val aidConstraints: AidConstraints) : AidEvaluator {

     override fun evaluate(applications: List<DefaultApplicationInformation>): List<DefaultApplicationInformation> {
        // Applications without an index sort as 255, so they come after any application with a
        // lower index.
        val DEFAULT_INDEX: Int = 255

        //select the applications matching a preferred aid
        val preferredAids = selectMatchingApplications(aidConstraints.preferredPriorities, applications)

        // Preferred matches are returned even when standard AIDs would also match.
        if (preferredAids.isNotEmpty()) {
            return preferredAids.sortedWith(PriorityComparator(DEFAULT_INDEX))
        } else {
            //select the applications matching a standard aid
            val standardAids = selectMatchingApplications(aidConstraints.standardPriorities, applications)

            return if (standardAids.isNotEmpty()) {
                standardAids.sortedWith(FallbackPriorityComparator(DEFAULT_INDEX))
            } else {
                emptyList()
            }
        }

    }

    /**
     * Selects applications matching the first group of priorities that match any application
     */
    private fun selectMatchingApplications(priorities: kotlin.collections.List<AidConstraints.AidPriority>, applications: kotlin.collections.List<DefaultApplicationInformation>): kotlin.collections.List<DefaultApplicationInformation> {
        //Check for matches
        val matchingPriorities = priorities.filter {
            // A priority matches when some application identifier begins with its AID; an
            // application with a null identifier never matches.
            aidPriority -> applications.any {
                application -> application.applicationIdentifier?.startsWith(aidPriority.aid) == true
            }
        }
        // Group priorities by their value
        val priorityGroups = matchingPriorities.groupBy { it.priority }

        // Take the first group of priorities in their original order
        val wantedPriorities = priorityGroups.toList().take(1).flatMap { it.second }

        // groupBy keeps the order in which priority values first appear, so the kept group belongs
        // to the first matching entry, not the lowest value. With matches [(X, 2), (Y, 1), (Z,
        // 2)], group 2 yields the applications for X then Z. An application that matches two kept
        // AIDs is listed twice.
        return wantedPriorities.flatMap { priority ->
            applications.filter { it.applicationIdentifier?.startsWith(priority.aid) == true }
        }
    }

    /**
     * Orders by ascending index. sortedWith is stable, so applications with equal indexes keep
     * their selection order.
     */
    private class PriorityComparator(private val defaultIndex: Int ): Comparator<DefaultApplicationInformation> {
        override fun compare(a: DefaultApplicationInformation, b: DefaultApplicationInformation): Int {
            val indexA = a.index ?: defaultIndex
            val indexB = b.index ?: defaultIndex
            return indexA.compareTo(indexB)
        }
    }


    /**
     * Same ordering as PriorityComparator, used for standard matches.
     */
    private class FallbackPriorityComparator(private val defaultIndex: Int) : Comparator<DefaultApplicationInformation> {
        override fun compare(a: DefaultApplicationInformation, b: DefaultApplicationInformation): Int {
            val indexA = a.index ?: defaultIndex
            val indexB = b.index ?: defaultIndex
            return indexA.compareTo(indexB)
        }
    }
}
