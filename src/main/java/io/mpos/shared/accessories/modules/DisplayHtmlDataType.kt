package io.mpos.shared.accessories.modules

import io.mpos.transactions.Currency

import java.math.BigDecimal

/**
 * Data used to build display HTML.
 */
sealed class DisplayHtmlDataType {

    /**
     * Display data without currency or amount.
     */
    object GenericType : DisplayHtmlDataType()

    /**
     * Display data carrying a currency and an amount.
     */
    sealed class StandardType : DisplayHtmlDataType() {

        /**
         * The [Currency] of the amount.
         */
        abstract val currency:Currency?

        /**
         * The [BigDecimal] amount to show.
         */
        abstract val amount:BigDecimal?

        /**
         * Present card data.
         *
         * @param currency The [Currency] of the amount.
         * @param amount The [BigDecimal] amount to show.
         */
        data class PresentCard internal constructor(
                override val currency: Currency?,
                override val amount: BigDecimal?
        ) : StandardType()

        /**
         * Remove card data.
         *
         * @param currency The [Currency] of the amount.
         * @param amount The [BigDecimal] amount to show.
         * @param processingText The text indicating that processing is still ongoing.
         * @param removeCardText The text indicating that the card may be removed.
         */
        data class RemoveCard constructor(
                override val currency: Currency?,
                override val amount: BigDecimal?,
                val processingText: String?,
                val removeCardText: String?
        ) : StandardType()

        /**
         * Processing data.
         *
         * @param currency The [Currency] of the amount.
         * @param amount The [BigDecimal] amount to show.
         */
        data class Processing constructor(
                override val currency: Currency?,
                override val amount: BigDecimal?
        ) : StandardType()

        /**
         * Result data.
         *
         * @property removeCard Whether the card may be removed.
         */
        sealed class ResultType : StandardType() {
            // Unlike currency and amount, this flag is non-nullable, so every result must state
            // whether the card may be removed. Only Approved and Declined implement it, and their
            // constructors are internal, so results can only be created inside this module.
            // RemoveCard and Processing are not results and do not carry the flag. Because
            // ResultType is sealed, a `when` that covers Approved and Declined is exhaustive, and
            // any new result type must also supply this flag.
            abstract val removeCard:Boolean

            /**
             * Approved data.
             *
             * @param currency The currency of the amount.
             * @param amount The amount to show.
             * @param removeCard Whether the card may be removed.
             */
            data class Approved internal constructor(
                    override val currency: Currency?,
                    override val amount: BigDecimal?,
                    override val removeCard: Boolean
            ) : ResultType()

            /**
             * Declined data.
             *
             * @param currency The currency of the amount.
             * @param amount The amount to show.
             * @param removeCard Whether the card may be removed.
             */
            data class Declined internal constructor(
                    override val currency: Currency?,
                    override val amount: BigDecimal?,
                    override val removeCard: Boolean
            ) : ResultType()
        }
    }
}
