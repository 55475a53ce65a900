/*
 * Runs an incremental authorization against an existing transaction without using an accessory.
 * The constructor checks the parameters, sets up the state tracker and builds a provider listener;
 * start registers that listener with the provider and sends the request. The listener shares the
 * tracker, parameters, profiler, provider and process tracker. This class itself only begins
 * profiling, counts a non-card process and reports PROCESSING. The process has no accessory and
 * cannot be aborted.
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
import io.mpos.shared.util.TransactionConverterKt;
import io.mpos.transactionprovider.BasicTransactionProcessListener;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.parameters.TransactionParameters;

public class IncrementalAuthorizationTransactionProcess extends UnsupportedStartableTransactionProcess {

    private TransactionParameters parameters;
    private IncrementalAuthorizationTransactionListener incrementalAuthorizationListener;
    private Provider provider;
    private ProcessTracker processTracker;
    private TransactionProcessStateTracker detailsNotifier;
    private Profiler profiler;
    
    /**
     * 
     * @param processTracker ({@link ProcessTracker}) The  process tracker
     * @param parameters  ({@link TransactionParameters})  The parameters for the intended transaction
     * @param listener ({@link BasicTransactionProcessListener})  Receiver for the process events
     */
    public IncrementalAuthorizationTransactionProcess(Provider provider, ProcessTracker processTracker, TransactionParameters parameters, BasicTransactionProcessListener listener, Profiler profiler) {
        this(provider, processTracker, parameters, listener, new ServerLocalizationArrayProvider(LocalizationServer.getInstance()), profiler);
    }

    /**
     * The required fields are checked before the provider, so missing parameters raise
     * IllegalArgumentException even when the provider is null. A non-null provider must be a
     * DefaultProvider, because the event dispatcher is taken from its platform toolkit.
     */
    public IncrementalAuthorizationTransactionProcess(Provider provider, ProcessTracker processTracker, TransactionParameters parameters, BasicTransactionProcessListener listener, LocalizationArrayProvider localizationArrayProvider, Profiler profiler) {
        this.provider = provider;
        this.processTracker = processTracker;
        this.parameters = parameters;
        this.profiler = profiler;

        if (this.parameters.getReferencedTransactionIdentifier() == null ||
            this.parameters.getAmount() == null || this.parameters.getCurrency() == null) {
            throw new IllegalArgumentException("Incremental Authorization transaction process requires TransactionParameters with a " +
                    "referenced transaction, increment amount and currency");
        }

        if (this.provider == null) {
            throw new IllegalStateException("No provider to work with. You have to create a TransactionProvider first.");
        }

        EventDispatcher eventDispatcher = ((DefaultProvider)this.provider).getPlatformToolkit().getEventDispatcher();
        detailsNotifier = new TransactionProcessStateTracker("IncrementalAuthorizationTxProcess", this, eventDispatcher, listener, localizationArrayProvider);
        // INITIALIZED uses the type resolved from the parameters, while executeAuthorization later
        // reports INCREMENTAL_AUTHORIZATION explicitly.
        detailsNotifier.updateStateWithType(TransactionProcessDetailsStateDetails.INITIALIZED, InitialDetailsFactory.resolveTransactionType(this.parameters));
        incrementalAuthorizationListener = new DefaultIncrementalAuthorizationTransactionListener(detailsNotifier, this.parameters, profiler, provider, processTracker);
    }

    /**
     * The listener is registered with the provider before the request is sent, so it is in place
     * when the provider reports on this request.
     */
    @Override
    public void start() {
        profiler.resetFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);
        profiler.beginMeasurement(Profiler.Category.TRANSACTION_INCREMENTAL_AUTHORIZATION, "starting incremental authorization transaction using process IncrementalAuthorizationTransactionProcess");
        processTracker.incrementNonCardProcessOngoing();
        provider.addIncrementalAuthorizationTransactionListener(incrementalAuthorizationListener);
        executeAuthorization();
    }

    /**
     * Reads the transaction held by the listener, which relies on it being the default
     * implementation created in the constructor.
     */
    public Transaction getTransaction() {
        return TransactionConverterKt.toTransaction(((DefaultIncrementalAuthorizationTransactionListener) incrementalAuthorizationListener).getTransaction());
    }

    @Override
    public Accessory getAccessory() {
        return null;
    }

    @Override
    public TransactionProcessDetails getDetails() {
        return detailsNotifier.getDetails();
    }

    /**
     * Both the abort check and the abort request always return false for this process.
     */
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
        detailsNotifier.setListener((TransactionProcessListener) null);
    }

    @Override
    public void setTransactionProcessListener(TransactionProcessListener listener) {
        detailsNotifier.setListener(listener);
    }

    private void executeAuthorization() {
        // Reports PROCESSING before the request is sent, with the state derived from the details
        // through AccessoryProcessStateMapper.
        detailsNotifier.updateStateWithTypeAndDetails(AccessoryProcessStateMapper.toState(TransactionProcessDetailsStateDetails.PROCESSING), TransactionProcessDetailsStateDetails.PROCESSING,
                TransactionType.INCREMENTAL_AUTHORIZATION);
        provider.incrementalAuthorizationTransaction(parameters);
    }
}
