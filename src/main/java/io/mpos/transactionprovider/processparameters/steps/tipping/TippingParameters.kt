package io.mpos.transactionprovider.processparameters.steps.tipping

import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.AmountOrPercentage
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.TippingUtils
import io.mpos.transactions.Currency
import java.io.Serializable
import java.math.BigDecimal

/**
 * Null fields skip their check. A zero tip is accepted, and fractionDigits may be 0, but
 * integerDigits must be at least 1.
 */
internal fun TippingParameters.BasicTippingParameters.verifyProperties() {
    requireGreaterEqualsZero(this.maxTip, "maxTip")
    // This label is used in the message even when the suggestion is a percentage.
    requireGreaterEqualsZero(this.suggestedTip, "suggestedTipAmount")
    integerDigits?.let {
        if (it <= 0) {
            throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "integerDigits should be greater than zero")
        }
    }
    fractionDigits?.let {
        if (it < 0) {
            throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "fractionDigits should not be negative")
        }
    }
}

private fun requireGreaterEqualsZero(amountOrPercentage: AmountOrPercentage?, name: String) {
    when (amountOrPercentage) {
        is AmountOrPercentage.Amount -> {
            if (amountOrPercentage.amount < BigDecimal.ZERO) {
                throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "$name should not be negative")
            }
        }
        is AmountOrPercentage.Percentage -> {
            if (amountOrPercentage.percentage < BigDecimal.ZERO) {
                throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "$name should not be negative")
            }
        }
        // An absent value is valid.
        null -> {}
    }
}

/**
 * This class defines the parameters of the tipping step.
 */
sealed class TippingParameters : Serializable {
    /**
     * See [Transaction].isShowTotalAmountConfirmationScreen
     */
    abstract val isShowTotalAmountConfirmationScreen: Boolean

    /**
     * This class defines the properties which are shared between
     * [Normal] and [Total]
     */
    sealed class BasicTippingParameters: TippingParameters() {
        /**
         * The amount that should be suggested to the user when the tipping screen first gets displayed.
         */
        abstract val suggestedTip: AmountOrPercentage?

        /**
         * The maximum tip value that the user is allowed to input.
         */
        abstract val maxTip: AmountOrPercentage?

        /**
         * Whether or not a confirmation screen should be displayed before the add tip screen.
         */
        abstract val isShowAddTipConfirmationScreen: Boolean

        /**
         * Overwrite the preset amount digits count in the add tip screen
         */
        abstract val integerDigits: Int?

        /**
         * Overwrite the preset fraction digits count in the add tip screen
         */
        abstract val fractionDigits: Int?

        /**
         * Regular tipping with an amount that is not included in the [Transaction] amount.
         *
         * @param suggestedTip
         * @see TippingParameters.BasicTippingParameters.suggestedTip
         * @param maxTip
         * @see TippingParameters.BasicTippingParameters.maxTip
         * @param isShowAddTipConfirmationScreen
         * @see TippingParameters.BasicTippingParameters.isShowAddTipConfirmationScreen
         * @param integerDigits
         * @see BasicTippingParameters.integerDigits
         * @param fractionDigits
         * @see BasicTippingParameters.fractionDigits
         * @see [Transaction].isShowTotalAmountConfirmationScreen
         */
        data class Normal(
            override val maxTip: AmountOrPercentage? = null,
            override val suggestedTip: AmountOrPercentage? = null,
            override val isShowAddTipConfirmationScreen: Boolean = false,
            override val isShowTotalAmountConfirmationScreen: Boolean = false,
            override val integerDigits: Int? = null,
            override val fractionDigits: Int? = null,
        ): BasicTippingParameters() {
            // Runs after every constructor property is assigned, so verifyProperties sees the
            // final values; copy() builds a new instance and passes through this check again.
            init { verifyProperties() }
        }


        /**
         * A tipping procedure that will increase the [Transaction]'s amount. (For example, for the
         * total amount 105€, after a 5€ tip is given, the new total amount will be 110€)
         *
         * @param suggestedTip
         * @see TippingParameters.BasicTippingParameters.suggestedTip
         * @param maxTip
         * @see TippingParameters.BasicTippingParameters.maxTip
         * @param isShowAddTipConfirmationScreen
         * @see TippingParameters.BasicTippingParameters.isShowAddTipConfirmationScreen
         * @see [Transaction].isShowTotalAmountConfirmationScreen
         * @param isZeroAmountDefaultsToTransactionAmount Whether the tip input amount should be 0 by default or be the same as the transaction amount.
         */
        data class Total(
            override val maxTip: AmountOrPercentage? = null,
            override val suggestedTip: AmountOrPercentage? = null,
            override val isShowAddTipConfirmationScreen: Boolean = false,
            override val isShowTotalAmountConfirmationScreen: Boolean = false,
            val isZeroAmountDefaultsToTransactionAmount: Boolean = false,
            override val integerDigits: Int? = null,
            override val fractionDigits: Int? = null,
        ): BasicTippingParameters() {
            /**
             * Same construction-time check as Normal; isZeroAmountDefaultsToTransactionAmount is
             * assigned before it runs.
             */
            init { verifyProperties() }
        }
    }


    /**
     * A percentage based tipping that is calculated using the [Transaction]'s amount.
     *
     * @param minPercentage the lower percentage option, must not be negative
     * @param maxPercentage the higher percentage option, must be greater than [minPercentage]
     * @param isShowTotalAmountConfirmationScreen Whether or not a confirmation screen should be displayed after the tipping is chosen.
     * @see [Transaction].isShowTotalAmountConfirmationScreen
     */
    data class Percentage(
        val minPercentage: BigDecimal,
        val maxPercentage: BigDecimal,
        override val isShowTotalAmountConfirmationScreen: Boolean = false
    ): TippingParameters() {

        /**
         * Every rule throws at construction, so no Percentage instance exists with invalid bounds.
         */
        init {
            if (minPercentage < BigDecimal.ZERO) {
                throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "minPercentage should not be negative")
            }
            if (maxPercentage < BigDecimal.ZERO) {
                throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "maxPercentage should not be negative")
            }
            // Strictly less: equal bounds such as 5 and 5 throw, so the two options always differ.
            if (minPercentage >= maxPercentage) {
                throw MposRuntimeException(ErrorType.PARAMETER_INVALID,
                    "minPercentage should be less that maxPercentage")
            }
        }
    }


    /**
     * A percentage based tipping that is calculated using the [Transaction]'s amount.
     * @param fixedPercentage the percentage to increase the total amount on top.
     */
    data class Fixed(
        val fixedPercentage: BigDecimal
    ): TippingParameters() {

        /**
         * Always false for the fixed tipping option
         */
        override val isShowTotalAmountConfirmationScreen: Boolean = false

        init {
            // Zero is allowed and gives a zero tip; there is no upper bound.
            if (fixedPercentage < BigDecimal.ZERO) {
                throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "fixedPercentage should not be negative")
            }
        }

        /**
         * Calculates the tip amount for the given transaction amount
         * @param originalAmount the original transaction amount, before the tipping is calculated
         * @param currency the currency of the transaction
         */
        fun getTipAmount(originalAmount: BigDecimal, currency: Currency): BigDecimal {
            return TippingUtils.tipAmountForPercentage(originalAmount, fixedPercentage, currency)
        }

        /**
         * Calculates the total amount including the tip for the given transaction amount
         * @param originalAmount the original transaction amount, before the tipping is calculated
         * @param currency the currency of the transaction
         */
        fun getTotalAmount(originalAmount: BigDecimal, currency: Currency): BigDecimal {
            // The tip from getTipAmount is added to the untouched original amount: an original of
            // 100.00 with a tip of 10.00 gives 110.00.
            return originalAmount + getTipAmount(originalAmount, currency)
        }
    }

    /**
     * Lets the shopper choose between 3 predefined percentage values, add a custom amount of tip or leave the tip amount at 0.
     * @param percentage1 the first percentage option to offer to the shopper
     * @param percentage2 the second percentage option to offer to the shopper
     * @param percentage3 the third percentage option to offer to the shopper
     * @param customTippingParameters the parameters for the custom tipping option, [BasicTippingParameters.Normal]
     * @param isShowTotalAmountConfirmationScreen True when a confirmation screen should be added after the tipping type selection, false otherwise.
     * @see [Transaction].isShowTotalAmountConfirmationScreen
     */
    data class PercentageChoice(
        val percentage1: BigDecimal,
        val percentage2: BigDecimal,
        val percentage3: BigDecimal,
        private val customTippingParameters: BasicTippingParameters.Normal = BasicTippingParameters.Normal(),
        override val isShowTotalAmountConfirmationScreen: Boolean = false,
    ): TippingParameters() {

        /**
         * The custom tipping parameters, with [isShowTotalAmountConfirmationScreen] taken from this instance.
         */
        val customParameters = customTippingParameters.copy(isShowTotalAmountConfirmationScreen = isShowTotalAmountConfirmationScreen)

        /**
         * Property initializers and init blocks run in declaration order, so customParameters is
         * already built when this block runs; moving this block above it would leave
         * customParameters null.
         */
        init {
            // Zero is allowed, and the three options need no order and may repeat.
            if (percentage1 < BigDecimal.ZERO) {
                throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "percentage1 should not be negative")
            }
            if (percentage2 < BigDecimal.ZERO) {
                throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "percentage2 should not be negative")
            }
            if (percentage3 < BigDecimal.ZERO) {
                throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "percentage3 should not be negative")
            }

            // This reads the copied custom parameters, not the constructor argument; both share
            // the same maxTip because copy only changes isShowTotalAmountConfirmationScreen.
            val maxTip = customParameters.maxTip
            // Only a percentage cap can be compared with the three options here; an amount cap
            // needs the transaction amount and is not checked at construction.
            if (maxTip is AmountOrPercentage.Percentage) {
                val maxTipPercentage = maxTip.percentage
                // Equal values pass, so with a cap of 15 the options 5, 10 and 15 are accepted
                // while 20 throws.
                if (percentage1 > maxTipPercentage || percentage2 > maxTipPercentage || percentage3 > maxTipPercentage) {
                    throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "percentage1, percentage2 and percentage3 must not exceed custom maxTipPercentage")
                }
            }

            // Runs on the copy, so the check sees this instance's
            // isShowTotalAmountConfirmationScreen rather than the one passed in.
            customParameters.verifyProperties()
        }
    }
}
