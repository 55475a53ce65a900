/*
 * Selects which end of a value gets padding added or cut.
 */
package io.mpos.util

enum class PaddingStyle {
    Front, Back
}
