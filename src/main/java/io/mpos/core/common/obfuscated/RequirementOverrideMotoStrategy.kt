/*
 * Wraps another MotoStrategy and can raise an OPTIONAL CVV or AVS result to MANDATORY, each under
 * its own flag, while MANDATORY and DISABLED results pass through unchanged. By default it wraps a
 * new SchemeMotoStrategy, and with both flags false it returns the base results as they are.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.components.interaction.moto.MotoInputBehaviour
import io.mpos.accessories.components.interaction.moto.MotoStrategy
import io.mpos.accessories.components.interaction.moto.MotoType

class RequirementOverrideMotoStrategy(
        private val requireCvvIfOptional: Boolean = false,
        private val requireAvsIfOptional: Boolean = false,
        val requireScreenReview: Boolean = false,
        private val baseStrategy: MotoStrategy = SchemeMotoStrategy()) : MotoStrategy {

    override fun getCvvInputBehaviour(type: MotoType, cardNumber: String): MotoInputBehaviour {
        var behaviour = baseStrategy.getCvvInputBehaviour(type, cardNumber)

        // With the default base strategy, for example, a non-UK Maestro card gives OPTIONAL, which
        // becomes MANDATORY when requireCvvIfOptional is true.
        if (behaviour == MotoInputBehaviour.OPTIONAL && requireCvvIfOptional) {
            behaviour = MotoInputBehaviour.MANDATORY
        }

        return behaviour
    }

    override fun getAvsInputBehaviour(cardNumber: String): MotoInputBehaviour {
        var behaviour = baseStrategy.getAvsInputBehaviour(cardNumber)

        // AVS is raised the same way; a result the base marks DISABLED stays disabled whatever the
        // flag.
        if (behaviour == MotoInputBehaviour.OPTIONAL && requireAvsIfOptional) {
            behaviour = MotoInputBehaviour.MANDATORY
        }

        return behaviour
    }

}
