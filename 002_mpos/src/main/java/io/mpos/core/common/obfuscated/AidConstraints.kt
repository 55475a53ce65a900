package io.mpos.core.common.obfuscated

/**
 * AID constraints configuration.
 *
 * @property preferredPriorities List of AIDs with preferred priorities
 * @property standardPriorities List of AIDs with standard priorities
 */
public data class AidConstraints(
    val preferredPriorities: List<Entry> = emptyList(),
    val standardPriorities: List<Entry> = emptyList()
) {
    /**
     * A single AID entry with its priority.
     *
     * @property aid The Application Identifier
     * @property priority The priority value
     */
    public data class Entry(val aid: String, val priority: Int)
}
