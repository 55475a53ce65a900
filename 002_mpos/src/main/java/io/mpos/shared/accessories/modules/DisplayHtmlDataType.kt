package io.mpos.shared.accessories.modules

import io.mpos.transactions.Currency
import java.math.BigDecimal

/**
 * Sealed, so a when over these types needs no else branch, and adding a subtype breaks every
 * exhaustive when until it is handled.
 */
sealed class DisplayHtmlDataType {

    object GenericType : DisplayHtmlDataType()

    /**
     * Every standard screen has a currency and an amount, and either may be null.
     */
    sealed class StandardType : DisplayHtmlDataType() {
        abstract val currency: Currency?
        abstract val amount: BigDecimal?

        data class PresentCard(
            override val currency: Currency?,
            override val amount: BigDecimal?
        ) : StandardType()

        data class Processing(
            override val currency: Currency?,
            override val amount: BigDecimal?
        ) : StandardType()

        data class RemoveCard(
            override val currency: Currency?,
            override val amount: BigDecimal?,
            val processingText: String?,
            val removeCardText: String?
        ) : StandardType()

        sealed class ResultType : StandardType() {
            // Approved and Declined both state whether the card is to be removed.
            abstract val removeCard: Boolean

            data class Approved(
                override val currency: Currency?,
                override val amount: BigDecimal?,
                override val removeCard: Boolean
            ) : ResultType()

            data class Declined(
                override val currency: Currency?,
                override val amount: BigDecimal?,
                override val removeCard: Boolean
            ) : ResultType()
        }
    }
}
