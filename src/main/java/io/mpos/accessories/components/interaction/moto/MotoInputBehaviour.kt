package io.mpos.accessories.components.interaction.moto

/**
 * Input behaviour of the mail/telephone order input fields
 */
enum class MotoInputBehaviour {
    /**
     * input is optional to fill out
     */
    OPTIONAL,
    /**
     * input is required
     */
    MANDATORY,
    /**
     * input is disabled
     */
    DISABLED
}
