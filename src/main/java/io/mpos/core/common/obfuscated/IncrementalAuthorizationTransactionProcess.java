/*
 * Runs an incremental authorization on a referenced transaction without an accessory. The
 * constructor validates the parameters, sets up the state controller, and builds a
 * DefaultIncrementalAuthorizationTransactionListener that shares that controller, the parameters,
 * the profiler, the provider and the tracker. start() registers that listener with the provider
 * and asks the provider to perform the authorization. Results reach the caller through that
 * listener rather than through this class, and the transaction is read back from it. The process
 * reports that it cannot be aborted.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.platform.EventDispatcher;
import io.mpos.provider.Provider;
import io.mpos.provider.listener.DefaultIncrementalAuthorizationTransactionListener;
import io.mpos.provider.listener.IncrementalAuthorizationTransactionListener;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactionprovider.ProcessTracker;
import io.mpos.transactionprovider.BasicTransactionProcessListener;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.parameters.TransactionParameters;

/**
 * Default implementation of a {@link io.mpos.transactionprovider.TransactionProcess} for incremental authorization transactions.
 */
public class IncrementalAuthorizationTransactionProcess extends AbstractStartableTransactionProcess {

    private Profiler profiler;
    private ProcessTracker processTracker;
    private TransactionParameters parameters;
    /**
     * Created in the constructor and shared with the listener, so state updates from both reach
     * the same details and listener.
     */
    private TransactionProcessStateController notifier;
    private Provider provider;
    /**
     * Always a DefaultIncrementalAuthorizationTransactionListener, which getTransaction() relies
     * on when casting.
     */
    private IncrementalAuthorizationTransactionListener listener;

    /**
     * Creates an instance of the process using default localization.
     *
     * @param provider the provider to use
     * @param processTracker the ProcessTracker
     * @param parameters the transaction parameters containing amount, currency and transaction id of original transaction
     * @param listener the listener for process and transaction updates
     * @param profiler the profier to add entries to
     */
    public IncrementalAuthorizationTransactionProcess(Provider provider,
                                                      ProcessTracker processTracker,
                                                      TransactionParameters parameters,
                                                      BasicTransactionProcessListener listener,
                                                      Profiler profiler) {
        // Delegates with a CenteredLocalizationProvider over the LocalizationServer instance.
        this(provider,
                processTracker,
                parameters,
                listener,
                new CenteredLocalizationProvider(LocalizationServer.getInstance()),
                profiler);
    }

    public IncrementalAuthorizationTransactionProcess(Provider provider,
                                                      ProcessTracker processTracker,
                                                      TransactionParameters parameters,
                                                      BasicTransactionProcessListener listener,
                                                      LocalizationArrayProvider localizationProvider,
                                                      Profiler profiler) {
        this.provider = provider;
        this.processTracker = processTracker;
        this.parameters = parameters;
        this.profiler = profiler;

        // All three values are required; a missing one throws IllegalArgumentException before the
        // provider is checked.
        if (this.parameters.getReferencedTransactionIdentifier() == null || this.parameters.getAmount() == null || this.parameters.getCurrency() == null) {
            throw new IllegalArgumentException("Incremental Authorization transaction process requires TransactionParameters with a referenced transaction, increment amount and currency");
        }

        if(this.provider == null) {
            throw new IllegalStateException("No provider to work with. You have to create a TransactionProvider first.");
        }

        // Requires a DefaultProvider, because the event dispatcher comes from its platform
        // toolkit; another Provider implementation throws ClassCastException here.
        EventDispatcher dispatcher = ((DefaultProvider)this.provider).getPlatformToolkit().getEventDispatcher();
        notifier = new TransactionProcessStateController("IncrementalAuthorizationTxProcess", this, dispatcher, listener, localizationProvider);
        // The initial details use the type resolved from the parameters, while PROCESSING later
        // reports INCREMENTAL_AUTHORIZATION explicitly.
        notifier.updateDetails(TransactionProcessDetailsStateDetails.INITIALIZED, TransactionTypeResolver.resolve(parameters));

        this.listener = new DefaultIncrementalAuthorizationTransactionListener(notifier, parameters, profiler, provider, processTracker);
    }

    @Override
    public void start() {
        // Resets the profiler and opens the measurement, then counts one more non-card process
        // before any provider call.
        profiler.resetFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);
        profiler.beginMeasurement(Profiler.Category.TRANSACTION_INCREMENTAL_AUTHORIZATION, "starting incremental authorization transaction using process IncrementalAuthorizationTransactionProcess");

        processTracker.incrementNonCardProcessOngoing();

        // The listener is registered before the request is made, so callbacks raised by that
        // request can reach it.
        provider.addIncrementalAuthorizationTransactionListener(listener);

        startIncrementalAuthorization();
    }

    private void startIncrementalAuthorization(){
        // Reports PROCESSING first, then hands the parameters to the provider; the outcome arrives
        // later through the registered listener.
        notifier.updateStateWithTransactionType(AccessoryProcessStates.getStateForDetails(TransactionProcessDetailsStateDetails.PROCESSING), TransactionProcessDetailsStateDetails.PROCESSING, TransactionType.INCREMENTAL_AUTHORIZATION);
        provider.incrementalAuthorizationTransaction(parameters);
    }

    @Override
    public Transaction getTransaction() {
        return ((DefaultIncrementalAuthorizationTransactionListener)listener).getTransaction();
    }

    @Override
    public Accessory getAccessory() {
        return null;
    }

    @Override
    public TransactionProcessDetails getDetails() {
        return this.notifier.getDetails();
    }

    @Override
    public boolean canBeAborted() {
        return false;
    }

    @Override
    public boolean requestAbort() {
        return false;
    }

    @Override
    public void removeTransactionProcessListener() {
        this.notifier.setListener((TransactionProcessListener)null);
    }

    @Override
    public void setTransactionProcessListener(TransactionProcessListener listener) {
        this.notifier.setListener(listener);
    }

}
