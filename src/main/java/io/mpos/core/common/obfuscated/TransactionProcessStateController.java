/*
 * Keeps the current TransactionProcessDetails of one transaction process and pushes each change to
 * the process listener. Callers report a state detail, an error or new arguments. The controller
 * derives the matching state and localization prompt through AccessoryProcessStates and resolves
 * and trims the display lines with the localization resolver. It then replaces the stored details
 * with a new object that includes the process's current abortability and fires onStatusChanged
 * through the event dispatcher. Methods that only change prompts or arguments reuse the stored
 * state, state details and error. The listener and transaction fields are read inside the
 * dispatched lambdas, so later setter calls affect events that have not yet run.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.platform.EventDispatcher;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.transactions.DefaultTransaction;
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

public class TransactionProcessStateController {

    /**
     * Resolves every prompt into display lines, except the error text itself, which
     * postErrorWithWorkflow takes from LocalizationServer directly.
     */
    private final LocalizationArrayProvider localizationResolver;
    private String tag;
    private BasicTransactionProcessListener listener;
    private TransactionProcess process;
    private Transaction transaction;
    /**
     * Never modified in place, only replaced by a new details object, so readers always see one
     * consistent snapshot.
     */
    private DefaultTransactionProcessDetails details;
    private EventDispatcher eventDispatcher;

    /**
     * Uses a centered localization provider over the singleton LocalizationServer as the resolver.
     */
    public TransactionProcessStateController(String tag, TransactionProcess process, EventDispatcher eventDispatcher, BasicTransactionProcessListener listener) {
        this(tag, process, eventDispatcher, listener, new CenteredLocalizationProvider(LocalizationServer.getInstance()));
    }

    public TransactionProcessStateController(String tag, TransactionProcess process, EventDispatcher eventDispatcher, BasicTransactionProcessListener listener, LocalizationArrayProvider localizationResolver) {
        this.tag = tag;
        this.process = process;
        this.listener = listener;
        this.eventDispatcher = eventDispatcher;
        // Starts as CREATED with INITIALIZED and a two-element information array of nulls. The
        // process is asked canBeAborted here, so it must already answer that when the controller
        // is built.
        this.details = new DefaultTransactionProcessDetails(TransactionProcessDetailsState.CREATED, TransactionProcessDetailsStateDetails.INITIALIZED, new String[2],
                this.process.canBeAborted());
        this.localizationResolver = localizationResolver;
    }

    public TransactionProcessDetails getDetails() {
        return details;
    }

    /**
     * Becomes false again as soon as a later post builds details without an error.
     * setStateWithArguments, for example, drops any previous error.
     */
    public boolean hasError() {
        return details.getError() != null;
    }

    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
    }

    /**
     * Accepts the narrower listener type, but stores it in the basic listener field that all
     * events use.
     */
    public void setListener(TransactionProcessListener listener) {
        this.listener = listener;
    }

    /**
     * Changes the stored state while keeping a copy of the information lines and the transaction
     * information. It drops any error and fires no listener event, and unlike the posting methods
     * it is not synchronized.
     */
    public void updateState(TransactionProcessDetailsState state, TransactionProcessDetailsStateDetails stateDetails) {
        this.details = new DefaultTransactionProcessDetails(state, stateDetails, copyInformation(), this.details.getTransactionInformation(), this.process.canBeAborted());
    }

    public void updateDetails(TransactionProcessDetailsStateDetails stateDetails,TransactionType transactionType) {
        // The high-level state is derived from the detail, so callers pass only the detail and the
        // transaction type.
        TransactionProcessDetailsState state = AccessoryProcessStates.getStateForDetails(stateDetails);
        updateStateWithTransactionType(state, stateDetails, transactionType);
    }

    public void updateStateWithTransactionType(TransactionProcessDetailsState state, TransactionProcessDetailsStateDetails stateDetails, TransactionType transactionType) {
        // The workflow comes from the current transaction and is null when no transaction has been
        // set.
        TransactionWorkflowType workflowType = DefaultTransaction.getWorkflowOrNull(transaction);
        updateStateWithWorkflow(state, stateDetails, transactionType, workflowType);
    }

    public void updateStateWithWorkflow(TransactionProcessDetailsState state, TransactionProcessDetailsStateDetails stateDetails, TransactionType transactionType, TransactionWorkflowType workflowType) {
        LocalizationPrompt prompt = AccessoryProcessStates.getPromptForDetails(stateDetails);
        // When the detail has no prompt, or the prompt is NONE, nothing is stored or posted, so
        // the visible state stays as it was.
        if (prompt != null && prompt != LocalizationPrompt.NONE) {
            String[] array = localizationResolver.getLocalizationArray(new LocalizationPromptParameters.Builder(prompt)
                    .subPromptFromTransactionTypeAndWorkflowType(transactionType, workflowType)
                    .build());
            setStateWithArguments(state, stateDetails, Strings2.trimAll(array));
        }
    }

    /**
     * Unlike updateStateWithWorkflow, the prompt gets a single argument and no sub-prompt from
     * transaction type or workflow.
     */
    public void updateStateWithArgument(TransactionProcessDetailsState state, TransactionProcessDetailsStateDetails details, String stringArgument) {
        LocalizationPrompt prompt = AccessoryProcessStates.getPromptForDetails(details);
        if (prompt != null && prompt != LocalizationPrompt.NONE) {
            String[] array = localizationResolver.getLocalizationArray(new LocalizationPromptParameters.Builder(prompt)
                    .arguments(stringArgument)
                    .build());
            setStateWithArguments(state, details, Strings2.trimAll(array));
        }
    }

    /**
     * The arguments are posted exactly as given, without localization or trimming.
     */
    public void updateDetailsWithArguments(TransactionProcessDetailsStateDetails details, String[] arguments) {
        TransactionProcessDetailsState state = AccessoryProcessStates.getStateForDetails(details);
        setStateWithArguments(state, details, arguments);
    }

    /**
     * The new details carry no error and no transaction information, so posting through here
     * clears both.
     */
    public synchronized void setStateWithArguments(TransactionProcessDetailsState state, TransactionProcessDetailsStateDetails details, String[] arguments) {
        postState(new DefaultTransactionProcessDetails(state, details, arguments, this.process.canBeAborted()));
    }

    public synchronized void updateDetailsWithInformation(TransactionProcessDetailsStateDetails details, String[] arguments, TransactionInformation transactionInformation) {
        // With null arguments, the current information lines are reused as a copy, so only the
        // detail and the transaction information change.
        if (arguments == null) {
            arguments = copyInformation();
        }
        DefaultTransactionProcessDetails processDetails = new DefaultTransactionProcessDetails(AccessoryProcessStates.getStateForDetails(details), details, arguments, transactionInformation, this.process.canBeAborted());
        postState(processDetails);
    }

    public synchronized void postError(MposError error, boolean isInconclusive, TransactionType transactionType) {
        TransactionWorkflowType workflowType = DefaultTransaction.getWorkflowOrNull(transaction);
        postErrorWithWorkflow(error, isInconclusive, transactionType, workflowType);
    }

    /**
     * Localizes in two steps. The error type key first yields centered error lines, and those
     * become the arguments of the FAILED or INCONCLUSIVE prompt. For example, isInconclusive true
     * gives state INCONCLUSIVE with detail INCONCLUSIVE, and false gives FAILED with FAILED.
     */
    public synchronized void postErrorWithWorkflow(MposError error, boolean isInconclusive, TransactionType transactionType, TransactionWorkflowType workflowType) {
        TransactionProcessDetailsStateDetails stateDetails = isInconclusive ?
                TransactionProcessDetailsStateDetails.INCONCLUSIVE : TransactionProcessDetailsStateDetails.FAILED;
        TransactionProcessDetailsState state = isInconclusive ?
                TransactionProcessDetailsState.INCONCLUSIVE : TransactionProcessDetailsState.FAILED;
        LocalizationPrompt prompt = AccessoryProcessStates.getPromptForDetails(stateDetails);
        String[] errorArray = LocalizationServer.getInstance().getCenteredLocalizationError(
                new LocalizationPromptParameters.Builder(error.getErrorType().getKey())
                        .subPromptFromTransactionTypeAndWorkflowType(transactionType, workflowType)
                        .build());
        LocalizationPromptParameters parameters = new LocalizationPromptParameters.Builder(prompt).subPromptFromTransactionTypeAndWorkflowType(transactionType, workflowType)
                .arguments(errorArray)
                .build();
        String[] localizedErrorArray = localizationResolver.getLocalizationArray(parameters);
        postState(new DefaultTransactionProcessDetails(state, stateDetails, Strings2.trimAll(localizedErrorArray), error, this.process.canBeAborted()));
    }

    /**
     * Keeps the current state, detail and error and only replaces the lines. A non-null subPrompt
     * is localized first and its lines become the arguments of the current detail's prompt.
     */
    public synchronized void postTransactionPrompt(TransactionType transactionType, String subPrompt) {
        String[] array = null;
        if (subPrompt != null) {
            array = localizationResolver.getLocalizationArray(new LocalizationPromptParameters.Builder(subPrompt)
                    .subPromptFromTransactionTypeAndWorkflowType(transactionType, DefaultTransaction.getWorkflowOrNull(transaction))
                    .build());
        }
        LocalizationPrompt prompt = AccessoryProcessStates.getPromptForDetails(this.details.getProcessDetails());
        // Without a usable prompt the lines become two nulls, which replaces the old text rather
        // than keeping it.
        String[] arguments = new String[2];
        if (prompt != null && prompt != LocalizationPrompt.NONE) {
            LocalizationPromptParameters parameters = new LocalizationPromptParameters.Builder(prompt)
                    .subPromptFromTransactionTypeAndWorkflowType(transactionType, DefaultTransaction.getWorkflowOrNull(transaction))
                    .arguments(array)
                    .build();
            String[] localizationArray = localizationResolver.getLocalizationArray(parameters);
            arguments = Strings2.trimAll(localizationArray);
        }
        postState(new DefaultTransactionProcessDetails(this.details.getProcessState(), this.details.getProcessDetails(), arguments, this.details.getError(), this.process.canBeAborted()));
    }

    /**
     * Like postTransactionPrompt, but the transaction type is taken from the current transaction,
     * or is null when none is set, and the caller's arguments are used directly.
     */
    public synchronized void postArguments(String[] arguments) {
        LocalizationPrompt prompt = AccessoryProcessStates.getPromptForDetails(this.details.getProcessDetails());
        String[] stringArray = new String[2];
        TransactionType transactionType = transaction != null ? transaction.getType() : null;
        TransactionWorkflowType workflowType = DefaultTransaction.getWorkflowOrNull(transaction);
        if (prompt != null && prompt != LocalizationPrompt.NONE) {
            LocalizationPromptParameters parameters = new LocalizationPromptParameters.Builder(prompt)
                    .subPromptFromTransactionTypeAndWorkflowType(transactionType, workflowType)
                    .arguments(arguments)
                    .build();
            String[] localizationArray = localizationResolver.getLocalizationArray(parameters);
            stringArray = Strings2.trimAll(localizationArray);
        }
        postState(new DefaultTransactionProcessDetails(this.details.getProcessState(), this.details.getProcessDetails(), stringArray, this.details.getError(), this.process.canBeAborted()));
    }

    /**
     * Replaces only the lines, without localizing or trimming them.
     */
    public synchronized void updateArguments(String[] arguments) {
        postState(new DefaultTransactionProcessDetails(this.details.getProcessState(), this.details.getProcessDetails(), arguments, this.details.getError(), this.process.canBeAborted()));
    }

    /**
     * A copy lets a new details object carry the same lines without sharing the array with the old
     * one.
     */
    private String[] copyInformation() {
        return Arrays.copyOf(this.details.getInformation(), this.details.getInformation().length);
    }

    /**
     * Only listeners that implement RegisteringTransactionProcessListener get an event; for others
     * this does nothing.
     */
    public synchronized void notifyRegistered() {
        String message = "registered:" + getDetails().getState() + "::" + getDetails().getStateDetails() + " information=" + Arrays.toString(getDetails().getInformation());
        if (listener instanceof RegisteringTransactionProcessListener) {
            eventDispatcher.fire(()->((RegisteringTransactionProcessListener) listener).onRegistered(process, transaction));
        }
    }

    public synchronized void notifyCompleted() {
        String message = "completing:" + getDetails().getState() + "::" + getDetails().getStateDetails() + " information=" + Arrays.toString(getDetails().getInformation());

        // The lambda reads the details field when it runs, so a state posted before dispatch is
        // what onCompleted receives.
        eventDispatcher.fire(()->listener.onCompleted(process, transaction, details));
    }

    /**
     * Not synchronized itself, but every caller in this class is a synchronized method, so storing
     * and dispatching happen under the controller's lock.
     */
    private void postState(DefaultTransactionProcessDetails processDetails) {
        Log.i(tag, "posting new state:" + processDetails.getProcessState() + "::" + processDetails.getProcessDetails() + " error=" + processDetails.getError() + " information=" + Arrays.toString(processDetails.getInformation()));
        this.details = processDetails;
        // The lambda captures the local snapshot, so each listener call gets exactly the details
        // posted here even if newer ones follow.
        eventDispatcher.fire(()->listener.onStatusChanged(process, transaction, processDetails));
    }
}
