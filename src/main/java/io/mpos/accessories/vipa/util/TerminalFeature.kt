package io.mpos.accessories.vipa.util

import kotlinx.serialization.Serializable

/**
 * A feature the terminal's card application announces in I:1/features.json. Names the SDK does
 * not know decode to UNKNOWN.
 */
@Serializable(with = TerminalFeatureSerializer::class)
enum class TerminalFeature {
    UI_CHANGES_Q3_2021,
    UNKNOWN
}
