package io.mpos.transactions

import kotlinx.serialization.Serializable

/**
 *
 * Defines additional options to enable or configure the DCC behavior.
 *
 */
@Serializable
enum class DccOptions (val value: String) {

    /**
     * The value string equals the constant name, so either identifies the option.
     */
    DCC_DIALOG_COUNTRY_FLAGS("DCC_DIALOG_COUNTRY_FLAGS");
}
