package io.mpos.accessories.components.interaction.moto

/**
 * Decides per card number, and for CVV per order type, whether each field is optional, mandatory
 * or disabled.
 */
interface MotoStrategy {

    /**
     * Behaviour for CVV input
     */
    fun getCvvInputBehaviour(motoType: MotoType, pan: String): MotoInputBehaviour

    /**
     * Behaviour for AVS input
     */
    fun getAvsInputBehaviour(pan: String): MotoInputBehaviour
}
