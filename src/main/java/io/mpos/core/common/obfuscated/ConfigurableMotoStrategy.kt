package io.mpos.core.common.obfuscated

import io.mpos.accessories.components.interaction.moto.MotoInputBehaviour
import io.mpos.accessories.components.interaction.moto.MotoStrategy
import io.mpos.accessories.components.interaction.moto.MotoType

/**
 * Wraps another MotoStrategy and can only tighten it. OPTIONAL may become MANDATORY, while
 * DISABLED and MANDATORY pass through unchanged.
 */
class ConfigurableMotoStrategy(
    private val requireCvvIfOptional: Boolean = false,
    private val requireAvsIfOptional: Boolean = false,
    /**
     * Defines whether the collected card details have to be reviewed on screen
     * before proceeding to processing.
     */
    val requireScreenReview: Boolean = false,
    /**
     * Strategy whose behaviours are wrapped, SchemeMotoStrategy by default.
     */
    private val baseStrategy: MotoStrategy = SchemeMotoStrategy()
) : MotoStrategy {

    /**
     * Example: a Visa mail order gets DISABLED from the base strategy and stays DISABLED even with
     * requireCvvIfOptional set.
     */
    override fun getCvvInputBehaviour(motoType: MotoType, pan: String): MotoInputBehaviour {
        var behaviour = baseStrategy.getCvvInputBehaviour(motoType, pan)
        //In case behaviour from inner strategy is OPTIONAL, but this wraper force to MANDATORY
        if (behaviour == MotoInputBehaviour.OPTIONAL && requireCvvIfOptional) {
            behaviour = MotoInputBehaviour.MANDATORY
        }
        return behaviour
    }

    override fun getAvsInputBehaviour(pan: String): MotoInputBehaviour {
        var behaviour = baseStrategy.getAvsInputBehaviour(pan)
        //In case behaviour from inner strategy is OPTIONAL, but this wraper force to MANDATORY
        if (behaviour == MotoInputBehaviour.OPTIONAL && requireAvsIfOptional) {
            behaviour = MotoInputBehaviour.MANDATORY
        }
        return behaviour
    }

}
