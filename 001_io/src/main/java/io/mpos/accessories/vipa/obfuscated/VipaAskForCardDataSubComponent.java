/*
 * Runs a card-data request on the terminal in two steps through the handler chain: first a
 * DisableInterfacesTask, then an AskForCardDataTask built from the stored parameters. currentTask
 * holds whichever handler is currently in the chain, and isRunning reports whether one is set.
 * Failing to disable the interfaces is only logged, and the card request still starts. abort swaps
 * the running task for an abort command handler. Every final outcome passes through reset before
 * the outer listener is told, which leaves the component idle and able to start again.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.components.interaction.AbortReason;
import io.mpos.accessories.components.interaction.AskForCardDataListener;
import io.mpos.accessories.components.interaction.CardData;
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters;
import io.mpos.accessories.vipa.AccessoryHandlerChain;
import io.mpos.accessories.vipa.AccessoryIo;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;

public final class VipaAskForCardDataSubComponent implements VipaSubComponent {

    private final AccessoryIo terminal;
    private final AccessoryHandlerChain channel;
    private final AskForCardDataParameters parameters;
    AskForCardDataListener listener;

    /**
     * The handler this component has added to the channel, or null when idle. abort and reset use
     * it to know what to remove.
     */
    private VipaStepHandler currentTask;
    /**
     * Set while an abort command is in flight so that a second abort sends nothing; reset clears
     * it.
     */
    private boolean abortRequested;

    public VipaAskForCardDataSubComponent(final AccessoryIo terminal,
                                          final AccessoryHandlerChain channel,
                                          final AskForCardDataParameters parameters,
                                          final AskForCardDataListener listener) {
        this.channel = channel;
        this.parameters = parameters;
        this.terminal = terminal;
        this.listener = listener;
    }

    @Override
    public final void start() {
        currentTask =
                new DisableInterfacesTask(terminal, new DisplayResultListener() {
                    @Override
                    public void onComplete(final VipaStepHandler handler) {
                        // The finished handler is removed before the next task is added, so only
                        // one of this component's tasks sits in the chain at a time.
                        channel.remove(handler);
                        startCardDataRequest();
                    }

                    @Override
                    public void onError(final VipaStepHandler handler,
                                        final MposError mposError) {
                        // An error here is not fatal: after logging, the flow continues exactly as
                        // on success.
                        Log.i("VipaAskForCardDataSubComponent", String.format("Failed to disable terminal interfaces. Error message: '%s'.", mposError.getInfo()));
                        channel.remove(handler);
                        startCardDataRequest();
                    }
                });
        channel.add(currentTask);
    }

    @Override
    public final void abort() {
        Log.i("VipaAskForCardDataSubComponent", "Abort ask for card data command");

        // A repeated abort while the first is still pending only produces the log line above.
        if (abortRequested) {
            return;
        }

        // While a task is running, it is removed from the channel and an abort command is sent
        // instead. The outer listener hears of the abort only when that command finishes:
        // USER_ABORTED on completion, or the command's error on failure.
        if (currentTask != null) {
            abortRequested = true;
            channel.remove(currentTask);

            final AbortState state = new AbortState();
            currentTask = new VipaCommandHandler(state, terminal,
                    new DisplayResultListener() {
                        @Override
                        public void onComplete(final VipaStepHandler handler) {
                            reset();
                            listener.aborted(AbortReason.USER_ABORTED);
                        }

                        @Override
                        public void onError(final VipaStepHandler handler,
                                            final MposError mposError) {
                            reset();
                            listener.failure(mposError);
                        }
                    }
            );
            channel.add(currentTask);
        } else {
            // With nothing running, the abort is reported synchronously and no command reaches the
            // terminal.
            this.reset();
            listener.aborted(AbortReason.USER_ABORTED);
        }
    }

    @Override
    public final boolean isRunning() {
        return currentTask != null;
    }

    /**
     * Replaces currentTask with the card request; each of its three outcomes resets state before
     * being forwarded unchanged to the outer listener.
     */
    private void startCardDataRequest() {
        currentTask =
                new AskForCardDataTask(parameters, terminal, new AskForCardDataListener() {
                    @Override
                    public void success(final CardData cardData) {
                        reset();
                        listener.success(cardData);
                    }

                    @Override
                    public void aborted(final AbortReason abortReason) {
                        reset();
                        listener.aborted(abortReason);
                    }

                    @Override
                    public void failure(final MposError mposError) {
                        reset();
                        listener.failure(mposError);
                    }
                });

        channel.add(currentTask);
    }

    /**
     * Calling this while idle only clears the flag and leaves the channel untouched.
     */
    final void reset() {
        abortRequested = false;
        if (currentTask != null) {
            channel.remove(currentTask);
            currentTask = null;
        }
    }
}
