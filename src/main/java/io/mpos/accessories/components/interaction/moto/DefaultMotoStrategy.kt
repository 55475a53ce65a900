/*
 * Strategy that makes CVV input mandatory for every MOTO type and PAN, and AVS input mandatory for
 * every PAN.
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
