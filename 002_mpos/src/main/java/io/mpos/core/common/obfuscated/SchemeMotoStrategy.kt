/*
 * Decides, per card scheme, whether CVV and AVS entry is mandatory, optional or disabled for mail
 * or telephone order payments, finding the scheme from the card number. Both public methods go
 * through resolveBehaviour and use DefaultMotoStrategy when it returns null for the scheme.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.components.interaction.moto.DefaultMotoStrategy
import io.mpos.accessories.components.interaction.moto.MotoInputBehaviour
import io.mpos.accessories.components.interaction.moto.MotoStrategy
import io.mpos.accessories.components.interaction.moto.MotoType
import io.mpos.paymentdetails.PaymentDetailsScheme
import io.mpos.shared.provider.CardHelper

class SchemeMotoStrategy : MotoStrategy {

    override fun getCvvInputBehaviour(type: MotoType, cardNumber: String): MotoInputBehaviour {
        return resolveBehaviour(type, cardNumber)?.cvvBehaviour ?: DefaultMotoStrategy.getCvvInputBehaviour(type, cardNumber)
    }

    override fun getAvsInputBehaviour(cardNumber: String): MotoInputBehaviour {
        // The type is passed as null because no AVS rule here depends on it; only the Visa CVV
        // rule reads the type.
        return resolveBehaviour(null, cardNumber)?.avsBehaviour ?: DefaultMotoStrategy.getAvsInputBehaviour(cardNumber)
    }

    /**
     * Returns null for any scheme not listed, which the callers take as the cue to use the
     * defaults.
     */
    private fun resolveBehaviour(type: MotoType?, cardNumber: String): Strategy? {
        return when (CardHelper.schemeForAccountNumber(cardNumber, true)) {
            PaymentDetailsScheme.VISA -> {
                // For example, a Visa number with MAIL_ORDER gives CVV DISABLED, any other type
                // gives MANDATORY, and AVS is OPTIONAL in both cases.
                Strategy(
                        cvvBehaviour = if (type == MotoType.MAIL_ORDER) MotoInputBehaviour.DISABLED else MotoInputBehaviour.MANDATORY,
                        avsBehaviour = MotoInputBehaviour.OPTIONAL)
            }
            PaymentDetailsScheme.MASTERCARD -> {
                Strategy(
                        cvvBehaviour = MotoInputBehaviour.MANDATORY,
                        avsBehaviour = MotoInputBehaviour.OPTIONAL
                )
            }
            PaymentDetailsScheme.MAESTRO -> {
                // Maestro UK cards require CVV while other Maestro cards make it optional; AVS is
                // disabled either way.
                if(CardHelper.isMaestroUkCard(cardNumber)) {
                    Strategy(MotoInputBehaviour.MANDATORY, MotoInputBehaviour.DISABLED)
                } else {
                    Strategy(MotoInputBehaviour.OPTIONAL, MotoInputBehaviour.DISABLED)
                }
            }
            PaymentDetailsScheme.DISCOVER -> {
                Strategy(MotoInputBehaviour.MANDATORY, MotoInputBehaviour.DISABLED)
            }
            PaymentDetailsScheme.JCB -> {
                Strategy(MotoInputBehaviour.DISABLED, MotoInputBehaviour.DISABLED)
            }
            PaymentDetailsScheme.DINERS -> {
                Strategy(MotoInputBehaviour.MANDATORY, MotoInputBehaviour.DISABLED)
            }
            PaymentDetailsScheme.UNION_PAY -> {
                Strategy(MotoInputBehaviour.MANDATORY, MotoInputBehaviour.DISABLED)
            }
            else -> null
        }
    }

    /**
     * The positional order is CVV first, then AVS, which the unnamed constructor calls above rely
     * on.
     */
    private data class Strategy(val cvvBehaviour: MotoInputBehaviour, val avsBehaviour: MotoInputBehaviour)

}
