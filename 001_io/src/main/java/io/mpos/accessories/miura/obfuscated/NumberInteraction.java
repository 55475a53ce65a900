/*
 * Asks the user to enter a number on the Miura accessory's keypad. start() maps the requested
 * prompt to display prompt ids and gathers the digit limits, default value and auto-confirm flag.
 * When an amount is to be shown, it also gathers the currency code and exponent, then queues a
 * configured NumberEntryHandler. The handler's callbacks remove it from the chain and go through
 * finish(), which optionally shows the idle screen before notifyResult() resets state and tells
 * the listener. abort() queues an AbortChainHandler while entry is running, or finishes directly
 * as a user abort when no handler exists yet.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.components.interaction.AbortReason;
import io.mpos.accessories.components.interaction.AskForNumberListener;
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.transactions.CurrencyWrapper;

import java.math.BigDecimal;

public final class NumberInteraction implements AccessoryInteraction {
    MiuraPaymentAccessory accessory;
    private AskForNumberInteractionParameters parameters;
    private AskForNumberListener listener;

    private boolean started;
    private boolean aborted;

    private NumberEntryHandler handler;

    public NumberInteraction(final MiuraPaymentAccessory accessory, final AskForNumberInteractionParameters parameters, final AskForNumberListener listener) {
        this.accessory = accessory;
        this.parameters = parameters;
        this.listener = listener;
    }

    @Override
    public void start() {
        started = true;

        // If the mapper returns null, the interaction ends with ACCESSORY_ERROR through finish(),
        // so the idle screen setting still applies. started stays true until that result is
        // delivered.
        final int[] prompt = InteractionPromptMapper.map(parameters.getInteractionPrompt(), parameters.getPromptIndexes(), parameters.isDisplayAmount());
        if (prompt == null) {
            finish(null, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "The prompts cannot be null"));
            return;
        }
        final Integer integerDigits = parameters.getIntegerDigits();
        final Integer fractionDigits = parameters.getFractionDigits();
        final BigDecimal defaultNumber = parameters.getDefaultNumber();
        final boolean autoConfirm = parameters.isAutoConfirm();

        String currencyNumericCode = null;
        String exponent = null;

        final boolean displayAmount = parameters.isDisplayAmount();
        BigDecimal amount = null;
        // Amount, currency code and exponent are filled only when an amount is displayed;
        // otherwise all three reach setAmount as null.
        if (displayAmount) {
            amount = parameters.getAmount();
            CurrencyWrapper currency = new CurrencyWrapper(parameters.getCurrency(), accessory.getLocale());
            currencyNumericCode = Integer.toString(currency.getIsoNumber());
            // Explicit fraction digits take precedence over the currency exponent. For example,
            // with fraction digits 0 and a currency exponent of 2 the string is "0"; with fraction
            // digits null it is "2".
            exponent = (fractionDigits == null) ? Integer.toString(currency.getExponent()) : Integer.toString(fractionDigits);
        }

        final String v = currencyNumericCode;
        final String fractionDigitString = exponent;

        // The handler is created only when no abort is pending.
        if (!aborted) {
            handler = new NumberEntryHandler(accessory, prompt, accessory.getLocale(), new NumberEntryListener() {
                @Override
                public void success(final ChainHandler chainHandler, final String number) {
                    accessory.removeChainHandler(chainHandler);
                    finish(number, null);
                }

                @Override
                public void aborted(final ChainHandler chainHandler) {
                    accessory.removeChainHandler(chainHandler);
                    finish(null, null);
                }

                @Override
                public void failed(final ChainHandler chainHandler, final MposError error) {
                    accessory.removeChainHandler(chainHandler);
                    finish(null, error);
                }
            });
            // All entry settings are applied before the handler is added to the accessory chain.
            handler.setDigits(integerDigits, fractionDigits);
            handler.setAutoConfirm(autoConfirm);
            handler.setDefaultNumber(defaultNumber);
            handler.setAmount(amount, v, fractionDigitString);

            accessory.addAndSetupChainHandler(handler);
        }
    }

    @Override
    public void abort() {
        if (!started || aborted) {
            return;
        }
        aborted = true;
        // While entry is running, abort only queues an AbortChainHandler that removes itself from
        // the chain on either outcome. This branch calls no listener method, and aborted stays
        // true until reset().
        if (handler != null) {
            AbortChainHandler abortHandler = new AbortChainHandler(accessory, new ChainHandlerListener() {
                @Override
                public void done(final ChainHandler chainHandler) {
                    accessory.removeChainHandler(chainHandler);
                }

                @Override
                public void failed(final ChainHandler chainHandler, final MposError error) {
                    accessory.removeChainHandler(chainHandler);
                }
            });
            accessory.addAndSetupChainHandler(abortHandler);
        } else {
            // With no handler yet, the abort is reported directly and reaches the listener as
            // USER_ABORTED.
            finish(null, null);
        }
    }

    @Override
    public boolean isBusy() {
        return started;
    }

    /**
     * finish() does not clear started, so isBusy() stays true while the idle screen request is
     * pending.
     */
    void finish(final String number, final MposError error) {
        if (parameters.isShowIdleScreen()) {
            accessory.getDisplayModule().displayIdleScreen(new DisplayIdleScreenListener() {
                @Override
                public void success(final Accessory accessory) {
                    notifyResult(number, error);
                }

                @Override
                public void failure(final Accessory accessory, final MposError exception) {
                    notifyResult(number, error);
                }
            });
        } else {
            notifyResult(number, error);
        }
    }

    /**
     * reset() runs first so the listener sees an idle interaction. The outcome is chosen in this
     * order: error, then number, then USER_ABORTED. Because only null is checked, an empty number
     * string still counts as success.
     */
    private void notifyResult(final String number, final MposError error) {
        reset();

        if(error != null) {
            listener.failure(error);
        } else if (number != null) {
            listener.success(number);
        } else {
            listener.aborted(AbortReason.USER_ABORTED);
        }
    }

    private void reset() {
        started = false;
        aborted = false;
        handler = null;
    }
}
