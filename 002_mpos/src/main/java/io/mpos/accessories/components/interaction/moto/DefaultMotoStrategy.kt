/*
 * Fallback MotoStrategy that makes CVV and AVS input mandatory regardless of order type or card
 * number.
 */
package io.mpos.accessories.components.interaction.moto

object DefaultMotoStrategy : MotoStrategy {
    override fun getCvvInputBehaviour(motoType: MotoType, pan: String): MotoInputBehaviour {
        return MotoInputBehaviour.MANDATORY
    }

    override fun getAvsInputBehaviour(pan: String): MotoInputBehaviour {
        return MotoInputBehaviour.MANDATORY
    }
}
