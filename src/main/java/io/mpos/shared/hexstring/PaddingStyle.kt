/*
 * Selects whether pad and cutPadding work at the start or the end of a value.
 */
package io.mpos.shared.hexstring

public enum class PaddingStyle {
    Front,
    Back
}
