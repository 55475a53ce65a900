/*
 * Keeps the current details of a card process and reports each change to a listener. Update
 * methods write the state, detail, information lines and error into one DefaultCardProcessDetails,
 * then post a copy of it through the event dispatcher as a status change. complete() posts a copy
 * as completion. Prompts come from AccessoryProcessStates for the detail value and are localized,
 * centered and trimmed before they are stored.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.platform.EventDispatcher;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.transactionprovider.CardProcess;
import io.mpos.transactionprovider.CardProcessDetailsState;
import io.mpos.transactionprovider.CardProcessDetailsStateDetails;
import io.mpos.transactionprovider.ReadCardProcessListener;

import java.util.Arrays;

public class CardProcessStateHolder {

    private EventDispatcher eventDispatcher;
    private ReadCardProcessListener listener;
    private CardProcess cardProcess;
    /**
     * The one live result object. getResult returns it directly, while listeners receive copies.
     */
    private DefaultCardProcessDetails state;
    private String identifier;

    public CardProcessStateHolder(final String identifier, final CardProcess cardProcess, final ReadCardProcessListener listener, EventDispatcher eventDispatcher) {
        this.identifier = identifier;
        this.cardProcess = cardProcess;
        this.listener = listener;
        this.eventDispatcher = eventDispatcher;
        this.state = new DefaultCardProcessDetails();
    }

    public DefaultCardProcessDetails getResult() {
        return state;
    }

    /**
     * Overwrites all four fields together and notifies no one. Passing null for extraInfo or error
     * leaves that field null.
     */
    public void updateState(CardProcessDetailsState processState, CardProcessDetailsStateDetails processDetails, String[] extraInfo, MposError error) {
        state.setProcessState(processState);
        state.setProcessDetails(processDetails);
        state.setInformation(extraInfo);
        state.setError(error);
    }

    public void updateDetails(CardProcessDetailsStateDetails processDetails) {
        // Derives the coarse state from the detail, so callers only pass the detail.
        CardProcessDetailsState processState = AccessoryProcessStates.stateForDetails(processDetails);
        updateWithPrompt(processState, processDetails);
    }

    public void updateWithPrompt(CardProcessDetailsState processState, CardProcessDetailsStateDetails processDetails) {
        LocalizationPrompt localizationPrompt = AccessoryProcessStates.promptForDetails(processDetails);
        // When the detail has no prompt (null or NONE), nothing is stored and no status is posted,
        // so the state change is dropped as well.
        if (localizationPrompt != null && localizationPrompt != LocalizationPrompt.NONE) {
            String[] centeredLocalizationArray = Strings2.getCenteredLocalizationArray3(localizationPrompt);
            updateWithInformation(processState, processDetails, Strings2.trimAll(centeredLocalizationArray));
        }
    }

    public void updateWithInformation(CardProcessDetailsState processState, CardProcessDetailsStateDetails processDetails, String[] extraInfo) {
        // Passes a null error, so every update through this path clears an error recorded earlier.
        updateState(processState, processDetails, extraInfo, null);
        postStatus();
    }

    /**
     * error must be non-null because its type key is read first. The key is localized into
     * centered lines, and those lines become the arguments of the FAILED detail's prompt.
     */
    public void fail(MposError error) {

        LocalizationPrompt localizationPrompt = AccessoryProcessStates.promptForDetails(CardProcessDetailsStateDetails.FAILED);
        String[] translatedErrorMessage = LocalizationServer.getInstance().getCenteredLocalizationError(
                new LocalizationPromptParameters.Builder(
                        error.getErrorType().getKey())
                        .build());

        String[] localizedInformation = Strings2.getCenteredLocalizationArray2(
                new LocalizationPromptParameters.Builder(localizationPrompt).arguments(translatedErrorMessage).build());
        updateState(CardProcessDetailsState.FAILED, CardProcessDetailsStateDetails.FAILED, Strings2.trimAll(localizedInformation), error);

        postStatus();
    }

    private void postStatus() {
        final String debugMessage = "posting new state:" + getResult().getProcessState() + "::" + getResult().getProcessDetails() + " error=" + getResult().getError() + " information=" + Arrays.toString(getResult().getInformation());

        // Copied before dispatch, so the listener sees the state as it was when posted even if
        // another update follows before the event runs.
        final DefaultCardProcessDetails snapshot = new DefaultCardProcessDetails(state);
        eventDispatcher.fire(() -> {
            listener.onStatusChanged(cardProcess, snapshot);
        });
    }

    /**
     * Sends completion without changing the state, so the final state must already be set, for
     * example through fail or updateWithInformation.
     */
    public void complete() {
        final String debugMessage = "completing:" + getResult().getProcessState() + "::" + getResult().getProcessDetails() + " information=" + Arrays.toString(getResult().getInformation());

        final DefaultCardProcessDetails snapshot = new DefaultCardProcessDetails(state);
        eventDispatcher.fire(() -> {
            listener.onCompleted(cardProcess, snapshot);
        });
    }

}
