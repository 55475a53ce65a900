package io.mpos.core.common.obfuscated

/**
 * Two lists of AID priority entries; both default to empty.
 */
data class AidConstraints(
  val preferredPriorities: List<Entry> = emptyList(),
  val standardPriorities: List<Entry> = emptyList()
) {
  data class Entry(val aid: String, val priority: Int)
}
