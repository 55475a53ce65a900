/*
 * Simulates a terminal's display and keypad: each request runs on a cached thread pool, waits a
 * mock delay, then answers as a behavior from the mock configuration decides. The number,
 * confirmation and card-data requests share one aborted flag. abort sets it, each new such request
 * clears it, and a pending task checks it only once its delay ends. isBusy is computed from the
 * pool's task counters.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.interaction.AbortReason;
import io.mpos.accessories.components.interaction.AskForCardDataListener;
import io.mpos.accessories.components.interaction.AskForConfirmationListener;
import io.mpos.accessories.components.interaction.AskForNumberListener;
import io.mpos.accessories.components.interaction.ConfirmationKey;
import io.mpos.accessories.components.interaction.DefaultCardData;
import io.mpos.accessories.components.interaction.GenericInteractionComponentListener;
import io.mpos.accessories.components.interaction.InteractionComponent;
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters;
import io.mpos.accessories.components.interaction.parameters.AskForConfirmationInteractionParameters;
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters;
import io.mpos.errors.ErrorType;
import io.mpos.mock.Breakpoint;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.shared.errors.DefaultMposError;

import java.util.EnumSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class MockInteractionComponent implements InteractionComponent {
    
    private final MockConfiguration configuration;
    private final MockDelay delay;
    /**
     * The cast gives access to the task counters that isBusy reads; Executors.newCachedThreadPool
     * returns a ThreadPoolExecutor.
     */
    private ThreadPoolExecutor executor = (ThreadPoolExecutor)Executors.newCachedThreadPool();
    /**
     * abort() sets this flag and each new askForNumber, askForConfirmation or
     * askForCardDataWithParameters clears it, so a request reports aborted only for an abort after
     * it was made.
     */
    private boolean aborted;
    private Runnable abortAction;

    public MockInteractionComponent(MockConfiguration configuration, MockDelay delay) {
        this.configuration = configuration;
        this.delay = delay;
    }

    @Override
    public void askForNumber(AskForNumberInteractionParameters configuration, AskForNumberListener listener)  {
        // Clearing the shared flag also affects an earlier request still in its delay: if abort
        // came before this call, that request no longer sees it and answers normally.
        aborted = false;
        executor.submit(() -> {
            delay.waitDelayLong(Breakpoint.ASK_FOR_NUMBER);

            if (aborted) {
                listener.aborted(AbortReason.USER_ABORTED);
                return null;
            }

            MockConfiguration.AskForNumberInteractionComponentBehavior askForNumberInteractionComponentBehavior = this.configuration.getAskForNumberInteractionComponentBehavior();
            switch(askForNumberInteractionComponentBehavior) {
                case SUCCESS:
                    // Always answers the fixed string 1234.
                    listener.success("1234");
                    break;
                case ABORT:
                    // ABORT gives the same USER_ABORTED reason as an abort() call, so the listener
                    // cannot tell the two apart.
                    listener.aborted(AbortReason.USER_ABORTED);
                    break;
                case IS_BUSY:
                    listener.failure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "Mock InteractionComponentBehavior.IS_BUSY"));
                    break;
            }
            return null;
        });
    }

    @Override
    public void askForConfirmation(AskForConfirmationInteractionParameters configuration, AskForConfirmationListener listener) {
        aborted = false;
        executor.submit(() -> {
            // Unlike askForNumber and the card-data request, this wait is not tied to a
            // breakpoint.
            delay.waitDelayLong();

            if (aborted) {
                listener.aborted();
                return null;
            }

            MockConfiguration.AskForConfirmationInteractionComponentBehavior askForConfirmationInteractionComponentBehavior = this.configuration.getAskForConfirmationInteractionComponentBehavior();
            switch(askForConfirmationInteractionComponentBehavior) {
                case OK_PRESSED:
                    notifyIfConfirmed(configuration.getConfirmationKeys(), ConfirmationKey.OK, listener);
                    break;
                case CANCEL_PRESSED:
                    notifyIfConfirmed(configuration.getConfirmationKeys(), ConfirmationKey.CANCEL, listener);
                    break;
                case BACK_PRESSED:
                    notifyIfConfirmed(configuration.getConfirmationKeys(), ConfirmationKey.BACK, listener);
                    break;
                case NUMERIC_PRESSED:
                    notifyIfConfirmed(configuration.getConfirmationKeys(), ConfirmationKey.NUMERIC, listener);
                    break;
                case IS_BUSY:
                    // IS_BUSY fails whatever keys the request allows.
                    listener.failure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "Mock InteractionComponentBehavior.IS_BUSY"));
                    break;
            }
            return null;
        });

    }

    @Override
    public void displayText(String[] lines, GenericInteractionComponentListener listener) {
        // The lines are not used. The request succeeds after a short delay and counts toward
        // isBusy while it is pending.
        executor.submit(() -> {
            delay.waitDelayShort();
            listener.success();
            return null;
        });
    }

    @Override
    public void displayIdleScreen(GenericInteractionComponentListener listener) {
        // Runs on Bolts' background executor instead of the pool, so isBusy does not count it.
        Task.callInBackground(() -> {
            delay.waitDelayShort();
            listener.success();
            return null;
        });
    }

    @Override
    public void askForCardDataWithParameters(AskForCardDataParameters configuration, AskForCardDataListener listener) {
        aborted = false;
        executor.submit(() -> {
            delay.waitDelayLong(Breakpoint.ASK_FOR_CARD_DATA_WITH_PARAMETERS);
            // An abort() since the request or the USER_ABORTED behavior yields USER_ABORTED. FAILED
            // yields an accessory error, and any other behavior succeeds with fixed card data.
            if (!aborted && this.configuration.getAskForCardDataWithParametersBehavior() != MockConfiguration.AskForCardDataWithParametersBehavior.USER_ABORTED) {
                if (this.configuration.getAskForCardDataWithParametersBehavior() == MockConfiguration.AskForCardDataWithParametersBehavior.FAILED) {
                    listener.failure(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Accessory error mock result."));
                } else {
                    listener.success(new DefaultCardData("0de70cc437d4a3b263af9b3b51203bf7dcf31a37279ee329", "ffff9900022222e00265", "541333******0045"));
                }
            } else {
                listener.aborted(AbortReason.USER_ABORTED);
            }
            return null;
        });
    }

    /**
     * A key that is not allowed means no callback at all. For example, OK_PRESSED with keys
     * {CANCEL} calls neither success nor failure.
     */
    private void notifyIfConfirmed(EnumSet<ConfirmationKey> confirmationKeys, ConfirmationKey confirmationKey, AskForConfirmationListener listener) {
        if(confirmationKeys.contains(confirmationKey)) {
            listener.success(confirmationKey);
        }
    }

    @Override
    public AccessoryComponentType getType() {
        return AccessoryComponentType.INTERACTION;
    }

    @Override
    public boolean isBusy() {
        // The counts are approximate under the ThreadPoolExecutor contract. With 3 tasks submitted
        // and 2 completed the result is 1, so the component reads as busy until the last delayed
        // callback returns.
        return executor.getTaskCount() - executor.getCompletedTaskCount() > 0;
    }

    @Override
    public void abort() {
        // Pending tasks see this only after their delay, and a task already past its abort check
        // answers normally.
        this.aborted = true;
        if(abortAction != null) {
            abortAction.run();
        }
    }
}
