/*
 * Tracks the current status of one transaction process and reports each change to a listener. The
 * tracker holds an immutable details object and replaces it on every update; most update methods
 * first turn a state detail into a localized prompt, trim the resulting lines, and then post the
 * new details. Posting stores the details and fires onStatusChanged through the event dispatcher,
 * passing along the current transaction, converted or null. The transaction and listener can be
 * swapped at any time, and later updates use the new values. Most public update methods are
 * synchronized on the tracker, so posts from different threads do not interleave.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.platform.EventDispatcher;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.util.TransactionConverterKt;
import io.mpos.transactionprovider.BasicTransactionProcessListener;
import io.mpos.transactionprovider.RegisteringTransactionProcessListener;
import io.mpos.transactionprovider.TransactionInformation;
import io.mpos.transactionprovider.TransactionProcess;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;

import java.util.Arrays;

/**
 * Whether the process can be aborted is read again on every update, so the flag in each posted
 * details object reflects the process at the moment of posting.
 */
public class TransactionProcessStateTracker {
    /**
     * Replaced on each update and never changed in place, so a details object already handed to a
     * listener stays the same.
     */
    private TransactionProcessDetailsImpl details;
    private TransactionProcess process;
    private BasicTransactionProcessListener listener;
    private BaseTransaction transaction;
    private EventDispatcher eventDispatcher;
    private String logTag;
    /**
     * Resolves prompt parameters into display lines; the shorter constructor fills it from the
     * shared LocalizationServer.
     */
    private final LocalizationArrayProvider promptResolver;

    public TransactionProcessStateTracker(String logTag, TransactionProcess process, EventDispatcher eventDispatcher, BasicTransactionProcessListener listener) {
        this(logTag, process, eventDispatcher, listener, new ServerLocalizationArrayProvider(LocalizationServer.getInstance()));
    }

    public TransactionProcessStateTracker(String logTag, TransactionProcess process, EventDispatcher eventDispatcher, BasicTransactionProcessListener listener, LocalizationArrayProvider promptResolver) {
        this.logTag = logTag;
        this.process = process;
        this.listener = listener;
        this.eventDispatcher = eventDispatcher;
        // The initial details are CREATED and INITIALIZED with a two-slot information array of
        // nulls; nothing is posted until the first update.
        this.details = new TransactionProcessDetailsImpl(TransactionProcessDetailsState.CREATED, TransactionProcessDetailsStateDetails.INITIALIZED, new String[2], this.process.canBeAborted());
        this.promptResolver = promptResolver;
    }

    public TransactionProcessDetails getDetails() {
        return details;
    }

    /**
     * True once an error update has stored an error; a later update that builds details without an
     * error makes this false again.
     */
    public boolean hasError() {
        return details.getError() != null;
    }

    public void setTransaction(BaseTransaction transaction) {
        this.transaction = transaction;
    }

    /**
     * Accepts only the fuller TransactionProcessListener type, although the constructor takes the
     * basic listener.
     */
    public void setListener(TransactionProcessListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the details without posting, so no listener hears about this change. It keeps a
     * copy of the current information lines and the transaction information.
     */
    public void updateState(TransactionProcessDetailsState state, TransactionProcessDetailsStateDetails stateDetails) {
        details = new TransactionProcessDetailsImpl(
                state,
                stateDetails,
                copyInformation(),
                details.getTransactionInformation(),
                process.canBeAborted()
        );
    }

    /**
     * Derives the coarse state from the state detail and then continues as
     * updateStateWithTypeAndDetails does.
     */
    public void updateStateWithType(TransactionProcessDetailsStateDetails stateDetails, TransactionType transactionType) {
        updateStateWithTypeAndDetails(
                AccessoryProcessStateMapper.stateFor(stateDetails),
                stateDetails,
                transactionType
        );
    }

    /**
     * Reads the workflow from the current transaction, which is null when no transaction has been
     * set, and passes it on to updateStateWithTypeAndWorkflow.
     */
    public void updateStateWithTypeAndDetails(TransactionProcessDetailsState state, TransactionProcessDetailsStateDetails stateDetails, TransactionType transactionType) {
        final TransactionWorkflowType transactionWorkflowType = DefaultTransaction.getWorkflowOrNull(transaction);
        updateStateWithTypeAndWorkflow(
                state,
                stateDetails,
                transactionType,
                transactionWorkflowType
        );
    }

    public void updateStateWithTypeAndWorkflow(TransactionProcessDetailsState state, TransactionProcessDetailsStateDetails stateDetails, TransactionType transactionType, TransactionWorkflowType workflowType) {
        final LocalizationPrompt localizationPrompt = AccessoryProcessStateMapper.promptFor(stateDetails);
        // If the detail has no prompt, or its prompt is NONE, nothing is posted and the previous
        // state stays current.
        if (localizationPrompt != null && localizationPrompt != LocalizationPrompt.NONE) {
            final LocalizationPromptParameters transactionStatusPromptParameters = new LocalizationPromptParameters.Builder(localizationPrompt)
                    .subPromptFromTransactionTypeAndWorkflowType(transactionType, workflowType)
                    .build();
            // The transaction type and workflow choose a sub-prompt, so the same state can show
            // different text for different transaction kinds.
            final String[] localizationArray = LocalizationStrings.trimAll(promptResolver.getLocalizationArray(transactionStatusPromptParameters));
            updateStateWithStrings(state, stateDetails, localizationArray);
        }
    }

    /**
     * Like the workflow variant, but it fills a single argument into the prompt instead of
     * choosing a sub-prompt; it also posts nothing when there is no prompt.
     */
    public void updateStateWithArgument(TransactionProcessDetailsState state, TransactionProcessDetailsStateDetails stateDetails, String argument) {
        final LocalizationPrompt localizationPrompt = AccessoryProcessStateMapper.promptFor(stateDetails);
        if (localizationPrompt != null && localizationPrompt != LocalizationPrompt.NONE) {
            final LocalizationPromptParameters transactionStatusPromptParameters = new LocalizationPromptParameters.Builder(localizationPrompt)
                    .arguments(argument)
                    .build();
            final String[] localizationArray = LocalizationStrings.trimAll(promptResolver.getLocalizationArray(transactionStatusPromptParameters));
            updateStateWithStrings(state, stateDetails, localizationArray);
        }
    }

    /**
     * Posts the given lines as they are, without localizing or trimming them, under the state
     * mapped from the detail.
     */
    public void updateStateWithInformation(TransactionProcessDetailsStateDetails stateDetails, String[] info) {
        updateStateWithStrings(
                AccessoryProcessStateMapper.stateFor(stateDetails),
                stateDetails,
                info
        );
    }

    /**
     * Builds new details without an error or transaction information, so posting through here
     * clears any error stored earlier.
     */
    public synchronized void updateStateWithStrings(TransactionProcessDetailsState state, TransactionProcessDetailsStateDetails stateDetails, String[] info) {
        postState(new TransactionProcessDetailsImpl(
                state,
                stateDetails,
                info,
                process.canBeAborted()
        ));
    }

    public synchronized void updateStateWithInformationAndDetails(TransactionProcessDetailsStateDetails stateDetails, String[] information, TransactionInformation transactionInformation) {
        // A null array keeps the lines currently shown, copied so that the new details do not
        // share the old array.
        if (information == null) {
            information = copyInformation();
        }
        postState(new TransactionProcessDetailsImpl(
                AccessoryProcessStateMapper.stateFor(stateDetails),
                stateDetails,
                information,
                transactionInformation,
                process.canBeAborted()
        ));
    }

    /**
     * Fills in the workflow from the current transaction and then continues as
     * updateWithErrorAndWorkflow does.
     */
    public synchronized void updateWithError(MposError error, boolean inconclusive, TransactionType transactionType) {
        final TransactionWorkflowType transactionWorkflowType = DefaultTransaction.getWorkflowOrNull(transaction);
        updateWithErrorAndWorkflow(
                error,
                inconclusive,
                transactionType,
                transactionWorkflowType
        );
    }

    public synchronized void updateWithErrorAndWorkflow(MposError error, boolean inconclusive, TransactionType transactionType, TransactionWorkflowType transactionWorkflowType) {
        // The inconclusive flag picks both the coarse state and the detail, so they always agree:
        // INCONCLUSIVE with INCONCLUSIVE, or FAILED with FAILED.
        final TransactionProcessDetailsStateDetails newStateDetails = inconclusive ? TransactionProcessDetailsStateDetails.INCONCLUSIVE : TransactionProcessDetailsStateDetails.FAILED;
        final TransactionProcessDetailsState newState = inconclusive ? TransactionProcessDetailsState.INCONCLUSIVE : TransactionProcessDetailsState.FAILED;
        final LocalizationPrompt localizationPrompt = AccessoryProcessStateMapper.promptFor(newStateDetails);
        // The error type's key is localized into centered lines first; these lines then become the
        // arguments of the failure or inconclusive status prompt.
        final String[] centeredLocalizationError = LocalizationServer.getInstance().getCenteredLocalizationError(
                new LocalizationPromptParameters.Builder(error.getErrorType().getKey())
                        .subPromptFromTransactionTypeAndWorkflowType(transactionType, transactionWorkflowType)
                        .build()
        );
        final LocalizationPromptParameters statusPromptParameters =
                new LocalizationPromptParameters.Builder(localizationPrompt)
                        .subPromptFromTransactionTypeAndWorkflowType(transactionType, transactionWorkflowType)
                        .arguments(centeredLocalizationError)
                        .build();
        String[] newInformation = promptResolver.getLocalizationArray(statusPromptParameters);
        newInformation = LocalizationStrings.trimAll(newInformation);
        postState(new TransactionProcessDetailsImpl(
                newState,
                newStateDetails,
                newInformation,
                error,
                process.canBeAborted()
        ));
    }

    /**
     * Keeps the current state, detail and error and only changes the lines. The argument is used
     * as a prompt key, and its localized text fills the prompt of the current detail.
     */
    public synchronized void updateWithTypeAndArgument(TransactionType transactionType, String argument) {
        String[] argumentInformation = null;
        // With a null argument the status prompt is built with null arguments instead of localized
        // text.
        if (argument != null) {
            final LocalizationPromptParameters statusPromptParameters =
                    new LocalizationPromptParameters.Builder(argument)
                            .subPromptFromTransactionTypeAndWorkflowType(transactionType, DefaultTransaction.getWorkflowOrNull(transaction))
                            .build();
            argumentInformation = promptResolver.getLocalizationArray(statusPromptParameters);
        }

        // The prompt comes from the detail already stored, not from the parameter, so the text
        // follows whatever state was posted last.
        final LocalizationPrompt localizationPrompt = AccessoryProcessStateMapper.promptFor(details.getProcessStateDetails());
        // When the current detail has no prompt, a two-slot array of nulls is posted, which blanks
        // the lines.
        String[] newInformation = new String[2];
        if (localizationPrompt != null && localizationPrompt != LocalizationPrompt.NONE) {
            final LocalizationPromptParameters statusPromptParameters =
                    new LocalizationPromptParameters.Builder(localizationPrompt)
                            .subPromptFromTransactionTypeAndWorkflowType(transactionType, DefaultTransaction.getWorkflowOrNull(transaction))
                            .arguments(argumentInformation)
                            .build();
            newInformation = promptResolver.getLocalizationArray(statusPromptParameters);
            newInformation = LocalizationStrings.trimAll(newInformation);
        }
        postState(new TransactionProcessDetailsImpl(
                details.getProcessState(),
                details.getProcessStateDetails(),
                newInformation,
                details.getError(),
                process.canBeAborted()
        ));
    }

    /**
     * Rebuilds the lines for the current detail with the given arguments and takes the transaction
     * type and workflow from the current transaction, or null when none is set.
     */
    public synchronized void updateWithInformation(String[] arguments) {
        final LocalizationPrompt localizationPrompt = AccessoryProcessStateMapper.promptFor(details.getProcessStateDetails());
        String[] newInformation = new String[2];

        final TransactionType transactionType = transaction != null
                ? transaction.getType()
                : null;
        final TransactionWorkflowType workflowType = DefaultTransaction.getWorkflowOrNull(transaction);
        if (localizationPrompt != null && localizationPrompt != LocalizationPrompt.NONE) {
            final LocalizationPromptParameters statusPromptParameters =
                    new LocalizationPromptParameters.Builder(localizationPrompt)
                            .subPromptFromTransactionTypeAndWorkflowType(transactionType, workflowType)
                            .arguments(arguments)
                            .build();
            newInformation = promptResolver.getLocalizationArray(statusPromptParameters);
            newInformation = LocalizationStrings.trimAll(newInformation);
        }
        postState(new TransactionProcessDetailsImpl(
                details.getProcessState(),
                details.getProcessStateDetails(),
                newInformation,
                details.getError(),
                process.canBeAborted()
        ));
    }

    /**
     * Posts the given lines as they are, without localizing or trimming, and keeps the current
     * state, detail and error.
     */
    public synchronized void replaceInformation(String[] newInformation) {
        postState(new TransactionProcessDetailsImpl(
                details.getProcessState(),
                details.getProcessStateDetails(),
                newInformation,
                details.getError(),
                process.canBeAborted()
        ));
    }

    /**
     * A new array of the same length, so later changes to either array do not affect the other.
     */
    private String[] copyInformation() {
        return Arrays.copyOf(details.getInformation(), details.getInformation().length);
    }

    /**
     * Fires onRegistered only when the listener is a RegisteringTransactionProcessListener; with
     * any other listener the call does nothing.
     */
    public synchronized void notifyRegistered() {
        final String message = "registered:" + getDetails().getState() + "::" + getDetails().getStateDetails() + " information=" + Arrays.toString(getDetails().getInformation());
        if (listener instanceof RegisteringTransactionProcessListener) {
            final Transaction convertedTransaction = this.transaction != null ? TransactionConverterKt.toTransaction(this.transaction) : null;
            eventDispatcher.fire(() -> ((RegisteringTransactionProcessListener) listener).onRegistered(process, convertedTransaction));
        }
    }

    /**
     * Passes the current details and the converted transaction to onCompleted; it does not change
     * the state itself.
     */
    public synchronized void notifyCompleted() {
        final String message = "completing:" + getDetails().getState() + "::" + getDetails().getStateDetails() + " information=" + Arrays.toString(getDetails().getInformation());
        final Transaction convertedTransaction = this.transaction != null ? TransactionConverterKt.toTransaction(this.transaction) : null;
        eventDispatcher.fire(() -> listener.onCompleted(process, convertedTransaction, details));
    }

    /**
     * Every posting update goes through here: it logs, stores the details, and then notifies the
     * listener.
     */
    private void postState(TransactionProcessDetailsImpl newDetails) {
        Log.i(logTag, "posting new state:" + newDetails.getProcessState() + "::" + newDetails.getProcessStateDetails() + " error=" + newDetails.getError() + " information=" + Arrays.toString(newDetails.getInformation()));
        // The field is set before the event fires, so getDetails already returns the new details
        // by the time the listener runs.
        this.details = newDetails;
        final Transaction convertedTransaction = this.transaction != null ? TransactionConverterKt.toTransaction(this.transaction) : null;
        // The lambda captures the listener field when it runs, not when it is created, so a
        // listener swapped in before dispatch receives the event.
        eventDispatcher.fire(() -> listener.onStatusChanged(process, convertedTransaction, newDetails));
    }
}
