/*
 * Simulates a terminal's keypad and display for number entry, confirmation, text, idle screen and
 * card data. Each request runs as a task that waits the long or short mock delay, then answers its
 * listener according to the behavior set in the mock configuration. All requests share the aborted
 * flag, so a pending request that wakes after abort() reports aborted instead of its configured
 * outcome. isBusy counts unfinished tasks on the pool.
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

    /**
     * A cached pool gives each waiting request its own thread, so several requests can sit in
     * their delays at the same time.
     */
    private ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();

    private final MockConfiguration configuration;

    private final MockDelay delay;

    /**
     * abort() sets this flag and each new askForNumber, askForConfirmation or
     * askForCardDataWithParameters clears it, so a request reports aborted only for an abort after
     * it was made.
     */
    private boolean aborted;

    private Runnable cancelAction;

    public MockInteractionComponent(MockConfiguration configuration, MockDelay delay) {
        this.configuration = configuration;
        this.delay = delay;
    }

    @Override
    public void askForNumber(AskForNumberInteractionParameters parameters, AskForNumberListener listener) {
        aborted = false;
        executor.submit(() -> {
            // The breakpoint passed here and in askForCardDataWithParameters ties the mock delay
            // to this step; askForConfirmation waits without one.
            delay.waitDelayLong(Breakpoint.ASK_FOR_NUMBER);

            if (aborted) {
                listener.aborted(AbortReason.USER_ABORTED);
                return null;
            }

            MockConfiguration.AskForNumberInteractionComponentBehavior behaviour =
                    configuration.getAskForNumberInteractionComponentBehavior();

            // Example: with behavior SUCCESS the listener receives "1234" after the delay, while
            // IS_BUSY gives an ACCESSORY_BUSY failure rather than an abort.
            switch (behaviour) {
                case SUCCESS:
                    listener.success("1234");
                    break;
                case ABORT:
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
    public void askForConfirmation(AskForConfirmationInteractionParameters parameters, AskForConfirmationListener listener) {
        aborted = false;
        executor.submit(() -> {
            delay.waitDelayLong();

            if (aborted) {
                listener.aborted();
                return null;
            }

            MockConfiguration.AskForConfirmationInteractionComponentBehavior behaviour =
                    configuration.getAskForConfirmationInteractionComponentBehavior();

            switch (behaviour) {
                case OK_PRESSED:
                    notifyIfConfirmationKey(parameters.getConfirmationKeys(), ConfirmationKey.OK, listener);
                    break;
                case CANCEL_PRESSED:
                    notifyIfConfirmationKey(parameters.getConfirmationKeys(), ConfirmationKey.CANCEL, listener);
                    break;
                case BACK_PRESSED:
                    notifyIfConfirmationKey(parameters.getConfirmationKeys(), ConfirmationKey.BACK, listener);
                    break;
                case NUMERIC_PRESSED:
                    notifyIfConfirmationKey(parameters.getConfirmationKeys(), ConfirmationKey.NUMERIC, listener);
                    break;
                case IS_BUSY:
                    listener.failure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "Mock InteractionComponentBehavior.IS_BUSY"));
                    break;
            }
            return null;
        });
    }

    @Override
    public void displayText(String[] text, GenericInteractionComponentListener listener) {
        executor.submit(() -> {
            delay.waitDelayShort();
            listener.success();

            return null;
        });
    }

    @Override
    public void displayIdleScreen(GenericInteractionComponentListener listener) {
        // This runs on the bolts background executor rather than on the pool, so isBusy does not
        // count this call.
        Task.callInBackground(() -> {
            delay.waitDelayShort();
            listener.success();

            return null;
        });
    }

    @Override
    public void askForCardDataWithParameters(AskForCardDataParameters parameters, AskForCardDataListener listener) {
        aborted = false;
        executor.submit(() -> {
            delay.waitDelayLong(Breakpoint.ASK_FOR_CARD_DATA_WITH_PARAMETERS);

            // A prior abort wins over every configured behavior. USER_ABORTED is checked before
            // FAILED, and any other behavior yields the fixed card data.
            if (this.aborted || this.configuration.getAskForCardDataWithParametersBehavior() == MockConfiguration.AskForCardDataWithParametersBehavior.USER_ABORTED) {
                listener.aborted(AbortReason.USER_ABORTED);
            } else if (this.configuration.getAskForCardDataWithParametersBehavior() == MockConfiguration.AskForCardDataWithParametersBehavior.FAILED) {
                listener.failure(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Accessory error mock result."));
            } else {
                listener.success(new DefaultCardData("0de70cc437d4a3b263af9b3b51203bf7dcf31a37279ee329", "ffff9900022222e00265", "541333******0045"));
            }

            return null;
        });
    }

    /**
     * A pressed-key behavior answers only if that key is among the request's enabled keys. For
     * example, CANCEL_PRESSED with only OK enabled sends no success, failure or abort at all.
     */
    private void notifyIfConfirmationKey(EnumSet<ConfirmationKey> enabledKeys,
                                         ConfirmationKey key,
                                         AskForConfirmationListener listener) {
        if (enabledKeys.contains(key)) {
            listener.success(key);
        }
    }

    public AccessoryComponentType getType() {
        return AccessoryComponentType.INTERACTION;
    }

    @Override
    public boolean isBusy() {
        // This is tasks submitted minus tasks finished. ThreadPoolExecutor gives both counts only
        // approximately, so the result can lag a task that is just starting or ending.
        return executor.getTaskCount() - executor.getCompletedTaskCount() > 0;
    }

    @Override
    public void abort() {
        // Only requests still inside their delay see the flag. One that has already answered is
        // unaffected, and a request made afterwards clears the flag again.
        aborted = true;

        if (cancelAction != null) {
            cancelAction.run();
        }
    }
}
