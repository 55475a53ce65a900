/*
 * Runs a tip-entry session on a Miura payment accessory by chaining screens of the interaction
 * component: an optional "add a tip?" confirmation, a number entry for either the tip or the
 * total, an optional total confirmation, and finally the idle screen. Each screen's listener
 * callback chooses the next step, so control moves through callbacks rather than a loop. Most
 * outcomes go through finish, which shows the idle screen and only then reports success, cancel or
 * failure to the stored AskForTipListener and resets the state. The busy, aborted and sessionId
 * fields are shared with abort and with a background task that restarts the flow after an
 * over-limit message.
 */
package io.mpos.accessories.miura.obfuscated

import bolts.Task
import io.mpos.accessories.components.AccessoryComponentType
import io.mpos.accessories.components.input.AskForTipListener
import io.mpos.accessories.components.interaction.AbortReason
import io.mpos.accessories.components.interaction.AskForConfirmationListener
import io.mpos.accessories.components.interaction.AskForNumberListener
import io.mpos.accessories.components.interaction.ConfirmationKey
import io.mpos.accessories.components.interaction.GenericInteractionComponentListener
import io.mpos.accessories.components.interaction.InteractionComponent
import io.mpos.accessories.components.interaction.InteractionPrompt
import io.mpos.accessories.components.interaction.parameters.InteractionParameters
import io.mpos.accessories.miura.MiuraPaymentAccessory
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.logger.logError
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.localization.LocalizationPromptParameters
import io.mpos.shared.localization.LocalizationServer
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.AmountOrPercentage
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.getDefaultInputAmount
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.getMaxTipAmount
import io.mpos.shared.transactions.CurrencyWrapper
import io.mpos.shared.transactions.getTransactionAmount
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters
import io.mpos.transactions.Currency
import io.mpos.transactions.parameters.TransactionParameters
import java.math.BigDecimal
import java.util.concurrent.Callable

/**
 * Holds at most one tip session at a time; the caller's listener receives exactly one of success,
 * cancel or failure per session, unless a failure callback and an idle-screen callback both fire.
 */
internal class MiuraTippingComponent(
    private val mAccessory: MiuraPaymentAccessory,
    private val mInteractionComponent: InteractionComponent
) : MiuraBasicAccessory {

    /**
     * True from startTipping until reset; volatile because DelayedTippingTask reads it from a
     * background thread.
     */
    @Volatile
    private var busy = false
    /**
     * Each step checks this before opening a new screen, so an abort that lands between screens
     * still ends the session.
     */
    @Volatile
    private var aborted = false
    /**
     * Incremented on every start and never reset, so a delayed task from an earlier session can
     * tell that a newer session has replaced it.
     */
    @Volatile
    private var sessionId = 0
    /**
     * Cleared in reset, so callbacks that arrive after a session ends reach no listener.
     */
    private var tipListener: AskForTipListener? = null

    override fun getType(): AccessoryComponentType =
        AccessoryComponentType.TIPPING

    override fun isBusy(): Boolean =
        this.busy

    /**
     * A second start while busy fails only the new listener with ACCESSORY_BUSY and leaves the
     * running session untouched.
     */
    override fun startTipping(tipParameters: TippingParameters.BasicTippingParameters, transactionParameters: TransactionParameters, listener: AskForTipListener) {
        if (this.busy) {
            listener.failure(DefaultMposError(ErrorType.ACCESSORY_BUSY, "Asking for tip already in progress!"))
        } else {
            this.tipListener = listener
            busy = true
            // The session id is bumped before the first screen, so any pending delayed task from
            // an earlier session will see a mismatch and stop.
            sessionId++
            requestTipConfirmation(tipParameters, transactionParameters)
        }
    }

    /**
     * Only the first abort of a busy session does anything. If a screen is showing, aborting it
     * triggers that screen's aborted or failure callback, which calls finish. Otherwise finish
     * runs directly, and the next step sees the aborted flag.
     */
    override fun abort() {
        if (busy && !aborted) {
            aborted = true
            if (mInteractionComponent.isBusy) {
                mInteractionComponent.abort()
            } else {
                finish(null, null)
            }
        }
    }

    /**
     * Also called from DelayedTippingTask on a background thread once the over-limit message has
     * been shown.
     */
    private fun requestTipConfirmation(config: TippingParameters.BasicTippingParameters, transactionParameters: TransactionParameters) {
        if (!config.isShowAddTipConfirmationScreen) {
            this.askForTipAmount(config, transactionParameters)
        } else {
            // Request confirmation screen that tipping is possible
            val amount = transactionParameters.amount
            val currency = transactionParameters.currency
            // The prompt shows the transaction amount without the tip, formatted with its
            // currency.
            val formattedAmount = CurrencyWrapper(currency).formatAmountAndCurrency(amount)

            val resolvedPrompt = LocalizationServer.getInstance().getCenteredLocalizationArray(
                LocalizationPromptParameters.Builder(LocalizationPrompt.ASKING_FOR_TIP_CONFIRMATION)
                    .initFromPaymentAccessory(this.mAccessory)
                    .arguments(formattedAmount)
                    .build()
            )

            this.askForTipConfirmation(resolvedPrompt, config, transactionParameters)
        }
    }

    /**
     * OK moves on to amount entry. CANCEL, abort and failure all end the session. CANCEL and abort
     * pass neither an amount nor an error, which IdleScreenListener reports as a cancel.
     */
    private fun askForTipConfirmation(prompt: Array<String>, config: TippingParameters.BasicTippingParameters, transactionParameters: TransactionParameters) {
        // Stop here if an abort was requested while no interaction was running
        if (this.aborted) {
            finish(null, null)
            return
        }

        val parameters = InteractionParameters.Builder()
            .askForConfirmation(prompt)
            .showIdleScreen(false)
            .build()

        this.mInteractionComponent.askForConfirmation(parameters, object : AskForConfirmationListener {

            override fun success(confirmationKey: ConfirmationKey) {
                when (confirmationKey) {
                    ConfirmationKey.OK -> askForTipAmount(config, transactionParameters)
                    ConfirmationKey.CANCEL -> finish(null, null)
                }
            }

            override fun aborted() {
                finish(null, null)
            }

            override fun failure(error: MposError) {
                finish(null, error)
            }

        })
    }

    /**
     * OK finishes with enteredAmount, which is the tip for Normal configs and the full total for
     * Total configs. CANCEL restarts the flow, from the add-tip screen if it is enabled and from
     * amount entry otherwise.
     */
    private fun askForTotalConfirmation(prompt: Array<String>, config: TippingParameters.BasicTippingParameters, transactionParameters: TransactionParameters, enteredAmount: BigDecimal) {
        // Stop here if an abort was requested while no interaction was running
        if (this.aborted) {
            finish(null, null)
            return
        }

        val parameters = InteractionParameters.Builder()
            .askForConfirmation(prompt)
            .showIdleScreen(false)
            .build()

        mInteractionComponent.askForConfirmation(parameters, object : AskForConfirmationListener {

            override fun success(confirmationKey: ConfirmationKey) {
                when (confirmationKey) {
                    ConfirmationKey.OK -> {
                        finish(enteredAmount, null)
                    }

                    ConfirmationKey.CANCEL -> {
                        if (config.isShowAddTipConfirmationScreen) {
                            val amount = transactionParameters.amount
                            val currency = transactionParameters.currency

                            val tipPrompt = formatConfirmationPrompt(amount, currency, LocalizationPrompt.ASKING_FOR_TIP_CONFIRMATION)

                            askForTipConfirmation(tipPrompt, config, transactionParameters)
                        } else {
                            askForTipAmount(config, transactionParameters)
                        }
                    }
                }
            }

            override fun aborted() {
                finish(null, null)
            }

            override fun failure(error: MposError) {
                finish(null, error)
            }

        })
    }

    /**
     * Builds the number-entry screen. Its result goes to handleEnteredAmount through
     * NumberListener.
     */
    private fun askForTipAmount(config: TippingParameters.BasicTippingParameters, transactionParameters: TransactionParameters) {
        // Stop here if an abort was requested while no interaction was running
        if (this.aborted) {
            finish(null, null)
            return
        }

        var maxWholeDigits: Int? = config.integerDigits
        var maxDecimalDigits: Int? = config.fractionDigits

        // If either digit limit is missing, both are replaced. For example, a currency whose
        // exponent is 2 allows six integer digits and two fraction digits.
        if (maxWholeDigits == null || maxDecimalDigits == null) {
            // Fall back to six integer digits
            maxWholeDigits = 6
            // Use wrapper to support all currencies, especially those without decimals
            maxDecimalDigits = CurrencyWrapper(transactionParameters.currency, mAccessory.locale).exponent
        }

        val transactionAmount = transactionParameters.getTransactionAmount()
        var defaultNumber = config.getDefaultInputAmount(transactionAmount)

        // With no derived default, a Total config with isZeroAmountDefaultsToTransactionAmount
        // pre-fills zero. Every other config leaves the field empty.
        if (defaultNumber == null) {
            defaultNumber = if (config is TippingParameters.BasicTippingParameters.Total && config.isZeroAmountDefaultsToTransactionAmount) {
                BigDecimal.ZERO
            } else {
                null
            }
        }

        val prompt = InteractionPromptMapper.map(
            if (config is TippingParameters.BasicTippingParameters.Total) InteractionPrompt.ENTER_TOTAL_AMOUNT else InteractionPrompt.ENTER_TIP
        )
        // autoConfirm(false) makes the cardholder confirm the entry. The amount shown on top is
        // always the base transaction amount.
        val parameters = InteractionParameters.Builder()
            .askForNumber(prompt)
            .numberFormat(maxWholeDigits, maxDecimalDigits)
            .defaultNumber(defaultNumber)
            .displayAmountOnTop(transactionParameters.amount, transactionParameters.currency)
            .autoConfirm(false)
            .showIdleScreen(false)
            .build()

        mInteractionComponent.askForNumber(parameters, NumberListener(this, config, transactionParameters))
    }

    /**
     * Formats the amount with its currency and inserts it into the localized, centered prompt of
     * the given type.
     */
    private fun formatConfirmationPrompt(amount: BigDecimal, currency: Currency, promptType: LocalizationPrompt): Array<String> {
        val formattedAmount = CurrencyWrapper(currency).formatAmountAndCurrency(amount)

        return LocalizationServer.getInstance().getCenteredLocalizationArray(
            LocalizationPromptParameters.Builder(promptType)
                .initFromPaymentAccessory(this.mAccessory)
                .arguments(formattedAmount)
                .build()
        )
    }

    /**
     * The pair encodes the outcome: both null means cancel, an error means failure, and an amount
     * means success. The result is reported only after the idle-screen callback, so the device is
     * back at idle first.
     */
    private fun finish(amount: BigDecimal?, error: MposError?) {
        mInteractionComponent.displayIdleScreen(IdleScreenListener(amount, error, this))
    }

    /**
     * If the idle screen itself fails, that error replaces the pending outcome, even a successful
     * amount.
     */
    private class IdleScreenListener internal constructor(private val amount: BigDecimal?, private val error: MposError?, private val component: MiuraTippingComponent) : GenericInteractionComponentListener {

        override fun success() {
            if (this.amount == null && this.error == null) {
                component.cancelTip()
            } else if (this.error != null) {
                component.fail(this.error)
            } else {
                component.succeedWith(this.amount!!)
            }
        }

        override fun failure(error: MposError) {
            component.fail(error)
        }

    }

    private class NumberListener(private val component: MiuraTippingComponent, private val tipParameters: TippingParameters.BasicTippingParameters, private val transactionParameters: TransactionParameters) : AskForNumberListener {

        /**
         * The entry text is parsed as a BigDecimal and handed on for limit and confirmation
         * checks.
         */
        override fun success(number: String) {
            component.handleEnteredAmount(this.tipParameters, this.transactionParameters, BigDecimal(number))
        }

        override fun aborted(abortReason: AbortReason) {
            component.finish(null, null)
        }

        override fun failure(error: MposError) {
            component.finish(null, error)
        }

        /**
         * A skip is handled as a user abort, so the session ends as a cancel.
         */
        override fun skip() {
            logError("MiuraTippingAccessoryComponent", "Skip not implemented")

            aborted(AbortReason.USER_ABORTED)
        }

    }

    /**
     * Called directly from listener failures as well as after the idle screen. Each reporting
     * method clears state after notifying, so the listener sees busy still true during its
     * callback.
     */
    private fun fail(error: MposError) {
        tipListener?.failure(error)
        this.reset()
    }

    /**
     * Leaves sessionId unchanged on purpose, because pending delayed tasks compare against it.
     */
    private fun reset() {
        this.busy = false
        this.aborted = false
        this.tipListener = null
    }

    private fun cancelTip() {
        tipListener?.cancel()
        this.reset()
    }

    private fun succeedWith(amount: BigDecimal) {
        tipListener?.success(amount)
        this.reset()
    }

    /**
     * Installed after the over-limit message. If the text displays successfully, the flow restarts
     * in the background. If the display fails, the session fails without showing the idle screen.
     */
    private class DelayedSuccessListener(private val component: MiuraTippingComponent, private val tipParameters: TippingParameters.BasicTippingParameters, private val transactionParameters: TransactionParameters) : GenericInteractionComponentListener {

        override fun success() {
            Task.callInBackground(DelayedTippingTask(component, tipParameters, transactionParameters))
        }

        override fun failure(error: MposError) {
            component.fail(error)
        }

        private class DelayedTippingTask internal constructor(private val component: MiuraTippingComponent, private val tipParameters: TippingParameters.BasicTippingParameters, private val transactionParameters: TransactionParameters) : Callable<Void> {

            /**
             * Captured when the task is created, which is after the over-limit text has been
             * displayed.
             */
            private val sessionId = component.sessionId

            @Throws(Exception::class)
            override fun call(): Void? {
                // Delay tipping
                Thread.sleep(3000)

                // The session may have ended or been replaced during the pause
                if (component.aborted || !component.busy || component.sessionId != sessionId) {
                    // Returns without reporting anything. After an abort, abort has already
                    // finished the session. When not busy or replaced, the session is over or
                    // belongs to someone else.
                    return null
                }

                // Restarts from the add-tip confirmation when it is enabled, not directly at
                // amount entry.
                component.requestTipConfirmation(tipParameters, transactionParameters)

                return null
            }

        }

    }

    /**
     * Checks the entered value against the limit and then picks the next step. For a Total config
     * with a transaction of 20.00, entering 23.50 gives a tip of 3.50, and entering 18.00 gives a
     * tip of 0.
     */
    internal fun handleEnteredAmount(config: TippingParameters.BasicTippingParameters, transactionParameters: TransactionParameters, enteredAmount: BigDecimal) {
        val max = config.getMaxTipAmount(transactionParameters.getTransactionAmount())

        // If total, the tip is the part of the entered amount above the transaction amount, otherwise enteredAmount
        val tipValue =
            (if (config is TippingParameters.BasicTippingParameters.Total)
                if (enteredAmount > transactionParameters.amount)
                    enteredAmount - transactionParameters.amount
                else
                    BigDecimal.ZERO
            else
                enteredAmount)

        // A null max means there is no limit. With max 5.00, a Normal entry of 7.00 exceeds it and
        // shows the limit message.
        if (max != null && tipValue > max) {
            val exceededLimitPrompt = if (config is TippingParameters.BasicTippingParameters.Total) {
                LocalizationPrompt.MAXIMUM_TOTAL_AMOUNT
            } else {
                LocalizationPrompt.MAXIMUM_TIP_AMOUNT
            }

            // User entered too much tip; display prompt, then repeat input
            val value = if (config is TippingParameters.BasicTippingParameters.Total) max + transactionParameters.amount else max
            val builder = formatConfirmationPrompt(value, transactionParameters.currency, exceededLimitPrompt)

            mInteractionComponent.displayText(builder, DelayedSuccessListener(this, config, transactionParameters))
        } else if (config is TippingParameters.BasicTippingParameters.Normal) {
            if (!config.isShowTotalAmountConfirmationScreen) {
                finish(enteredAmount, null)
            } else {
                val amount = transactionParameters.amount + enteredAmount
                val currency = transactionParameters.currency
                val formattedAmount = formatConfirmationPrompt(amount, currency, LocalizationPrompt.ASKING_FOR_TOTAL_AMOUNT_CONFIRMATION)
                askForTotalConfirmation(formattedAmount, config, transactionParameters, enteredAmount)
            }
        } else {
            // compareTo treats 0 and 0.00 alike, which equals would not. A zero entry under this
            // flag repeats the entry with the zero Amount as the tip setting, so it is not
            // accepted as a total.
            if (config is TippingParameters.BasicTippingParameters.Total && config.isZeroAmountDefaultsToTransactionAmount && enteredAmount.compareTo(BigDecimal.ZERO) == 0) {
                this.askForTipAmount(config.copy(amountOrPercentage = AmountOrPercentage.Amount(BigDecimal.ZERO)), transactionParameters)
            } else if (enteredAmount < transactionParameters.amount) {
                val newConfig = if (config is TippingParameters.BasicTippingParameters.Normal) {
                    config.copy(amountOrPercentage = null)
                } else {
                    (config as TippingParameters.BasicTippingParameters.Total).copy(amountOrPercentage = null)
                }
                this.askForTipAmount(newConfig, transactionParameters)
            } else if (config.isShowTotalAmountConfirmationScreen) {
                val currency = transactionParameters.currency

                val formattedAmount =
                    formatConfirmationPrompt(enteredAmount, currency, LocalizationPrompt.ASKING_FOR_TOTAL_AMOUNT_CONFIRMATION)

                askForTotalConfirmation(formattedAmount, config, transactionParameters, enteredAmount)
            } else {
                // For Total configs the listener receives the entered total, not the difference.
                finish(enteredAmount, null)
            }
        }
    }

}
