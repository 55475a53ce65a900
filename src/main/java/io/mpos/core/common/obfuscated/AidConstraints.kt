/*
 * Pairs AID strings with integer priorities in two lists, both empty by default.
 */
package io.mpos.core.common.obfuscated

data class AidConstraints(
  val preferredPriorities: List<AidPriority> = emptyList(),
  val standardPriorities: List<AidPriority> = emptyList()
) {
  data class AidPriority(val aid: String, val priority: Int)
}
