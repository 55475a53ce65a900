/*
 * Decides whether CVV and AVS input is mandatory, optional or disabled for MOTO card entry, based
 * on the card scheme detected from the PAN. Both public methods look up a per-scheme CVV and AVS
 * pair through findSchemeBehaviour. They fall back to DefaultMotoStrategy when the scheme has no
 * entry. ConfigurableMotoStrategy uses this class as its default base strategy and can raise its
 * OPTIONAL results to MANDATORY.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.components.interaction.moto.DefaultMotoStrategy
import io.mpos.accessories.components.interaction.moto.MotoInputBehaviour
import io.mpos.accessories.components.interaction.moto.MotoStrategy
import io.mpos.accessories.components.interaction.moto.MotoType
import io.mpos.paymentdetails.PaymentDetailsScheme
import io.mpos.shared.provider.CardHelper

class SchemeMotoStrategy : MotoStrategy {

    override fun getCvvInputBehaviour(motoType: MotoType, pan: String): MotoInputBehaviour {
        val schemeBehaviour = findSchemeBehaviour(motoType, pan)
        // Strategy's fields are non-null, so this condition only tests whether a scheme matched;
        // the fallback runs only for unmatched schemes.
        return if (schemeBehaviour?.cvvBehaviour != null) {
            schemeBehaviour.cvvBehaviour
        } else {
            DefaultMotoStrategy.getCvvInputBehaviour(motoType, pan)
        }
    }

    override fun getAvsInputBehaviour(pan: String): MotoInputBehaviour {
        // No MotoType is passed, so for Visa the CVV value comes from the non-MAIL_ORDER branch.
        // Only the AVS value is read here, so that has no effect.
        val schemeBehaviour = findSchemeBehaviour(pan = pan)
        return if (schemeBehaviour?.avsBehaviour != null) {
            schemeBehaviour.avsBehaviour
        } else {
            DefaultMotoStrategy.getAvsInputBehaviour(pan)
        }
    }

    private fun findSchemeBehaviour(
        motoType: MotoType? = null,
        pan: String
    ): Strategy? {
        val card = CardHelper.schemeForAccountNumber(pan, true)
        // Schemes without a branch reach else and return null, which sends both callers to
        // DefaultMotoStrategy.
        return when {
            // For Visa, CVV is disabled only for MAIL_ORDER; any other type, or a null type, makes
            // it mandatory. For example, a Visa PAN with MAIL_ORDER gives CVV DISABLED and AVS
            // OPTIONAL.
            card == PaymentDetailsScheme.VISA -> {
                Strategy(
                    when (motoType) {
                        MotoType.MAIL_ORDER -> MotoInputBehaviour.DISABLED
                        else -> MotoInputBehaviour.MANDATORY
                    },
                    MotoInputBehaviour.OPTIONAL
                )
            }
            card == PaymentDetailsScheme.MASTERCARD -> {
                Strategy(
                    MotoInputBehaviour.MANDATORY,
                    MotoInputBehaviour.OPTIONAL
                )
            }
            card == PaymentDetailsScheme.JCB -> {
                Strategy(MotoInputBehaviour.DISABLED, MotoInputBehaviour.DISABLED)
            }
            card == PaymentDetailsScheme.DINERS -> {
                Strategy(
                    MotoInputBehaviour.MANDATORY,
                    MotoInputBehaviour.DISABLED
                )
            }
            card == PaymentDetailsScheme.DISCOVER -> {
                Strategy(
                    MotoInputBehaviour.MANDATORY,
                    MotoInputBehaviour.DISABLED
                )
            }
            card == PaymentDetailsScheme.UNION_PAY -> {
                Strategy(
                    MotoInputBehaviour.MANDATORY,
                    MotoInputBehaviour.DISABLED
                )
            }
            card == PaymentDetailsScheme.MAESTRO -> {
                // Maestro splits on isMaestroUkCard: cards it accepts get mandatory CVV, other
                // cards get optional CVV, and AVS is disabled either way.
                if (CardHelper.isMaestroUkCard(pan)) {
                    Strategy(
                        MotoInputBehaviour.MANDATORY,
                        MotoInputBehaviour.DISABLED
                    )
                } else {
                    Strategy(MotoInputBehaviour.OPTIONAL, MotoInputBehaviour.DISABLED)
                }
            }
            else -> null
        }
    }

    /**
     * Constructor order is CVV behaviour first, then AVS behaviour, matching every Strategy(...)
     * call above.
     */
    private data class Strategy(
        val cvvBehaviour: MotoInputBehaviour,
        val avsBehaviour: MotoInputBehaviour
    )

}
