/*
 * Collects results reported by accessory and transaction operations and relays them to listeners
 * registered by callers, holding back events that arrive while no listener of the matching kind
 * exists. Each callback method wraps its arguments in an event object and passes it to fire,
 * together with the matching cache queue and listener set. fire hands a runnable to the
 * EventDispatcher, and that runnable runs internalFire, which either caches the event or calls
 * dispatch on it for each listener. Adding a listener drains its cache back through fire, so early
 * events are delivered in arrival order. Component events arrive from the shared Otto bus instead;
 * this object joins the bus only while component listeners exist, and reset drops every listener,
 * cached event and bus registration.
 */
package io.mpos.shared.provider.listener;

import com.squareup.otto.Subscribe;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryUpdateRequirement;
import io.mpos.core.common.obfuscated.InternalEvent;
import io.mpos.errors.MposError;
import io.mpos.platform.EventDispatcher;
import io.mpos.provider.listener.AbortTransactionListener;
import io.mpos.provider.listener.AccessoryComponentListener;
import io.mpos.provider.listener.AccessoryConnectionStateListener;
import io.mpos.provider.listener.AccessoryProvisionListener;
import io.mpos.provider.listener.AccessoryUpdateListener;
import io.mpos.provider.listener.CaptureTransactionListener;
import io.mpos.provider.listener.IncrementalAuthorizationTransactionListener;
import io.mpos.provider.listener.MposListener;
import io.mpos.provider.listener.ProviderComponentListener;
import io.mpos.provider.listener.QueryTransactionsListener;
import io.mpos.provider.listener.RefundTransactionListener;
import io.mpos.provider.listener.SendCustomerReceiptListener;
import io.mpos.provider.listener.TipAdjustTransactionListener;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.provider.listener.TransactionLookupWithSessionIdentifierListener;
import io.mpos.provider.listener.TransactionLookupWithTransactionIdentifierListener;
import io.mpos.provider.listener.TransactionRegisterListener;
import io.mpos.shared.accessories.DefaultAccessoryUpdateRequirement;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.accessorycomponent.AccessoryComponentEvent;
import io.mpos.shared.events.providercomponent.ProviderComponentEvent;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionsupport.TransactionActionSupport;
import io.mpos.transactions.parameters.TransactionParameters;

import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Implements all the callback interfaces itself, so one instance can be passed as the listener to
 * each operation. No callback does any work here: each one becomes an event object, and listeners
 * are reached only through the dispatcher, never directly from the reporting call.
 */
public class InternalEventQueue implements AbortTransactionListener,
        AccessoryConnectionStateListener, AccessoryProvisionListener,
        AccessoryUpdateListener, CaptureTransactionListener,
        IncrementalAuthorizationTransactionListener, QueryTransactionsListener, RefundTransactionListener,
        SendCustomerReceiptListener, TipAdjustTransactionListener, TransactionListener,
        TransactionLookupWithSessionIdentifierListener, TransactionLookupWithTransactionIdentifierListener, TransactionRegisterListener {

    private static final String TAG = "InternalEventQueueImpl";
    /*
     * description for private members
     * 
     * eventDispatcher to fire events through
     * 
     * *Listener sets are the registered listeners to which this
     * class dispatches events.
     * 
     * *Events Queues are cached events to dispatch later.
     */
    private Set<AccessoryConnectionStateListener> mAccessoryConnectionStateListener = new CopyOnWriteArraySet<>();
    /**
     * Like every listener set here, this is a CopyOnWriteArraySet. Adding the same listener twice
     * keeps one entry. Dispatch iterates over a snapshot, so a listener that removes itself or
     * adds another during dispatch neither throws nor changes the round in progress.
     */
    private Set<AccessoryUpdateListener> mAccessoryUpdateListener = new CopyOnWriteArraySet<>();
    private Set<AccessoryProvisionListener> mAccessoryProvisionListener = new CopyOnWriteArraySet<>();

    private Set<TransactionListener> mTransactionListener = new CopyOnWriteArraySet<>();
    private Set<TransactionRegisterListener> mTransactionRegisterListener = new CopyOnWriteArraySet<>();
    private Set<TransactionLookupWithSessionIdentifierListener> mTransactionLookupWithSessionIdentifierListener = new CopyOnWriteArraySet<>();
    private Set<TransactionLookupWithTransactionIdentifierListener> mTransactionLookupWithTransactionIdentifierListener = new CopyOnWriteArraySet<>();
    private Set<RefundTransactionListener> mRefundTransactionListener = new CopyOnWriteArraySet<>();
    private Set<CaptureTransactionListener> mCaptureTransactionListeners = new CopyOnWriteArraySet<>();
    private Set<TipAdjustTransactionListener> mTipAdjustTransactionListeners = new CopyOnWriteArraySet<>();
    /**
     * The two component sets have no cache queue. Their sizes also decide whether this object is
     * registered on the bus, so they are changed only under the object's lock, in the component
     * add and remove methods and in reset.
     */
    private Set<AccessoryComponentListener> mAccessoryComponentListeners = new CopyOnWriteArraySet<>();
    private Set<ProviderComponentListener> mProviderComponentListeners = new CopyOnWriteArraySet<>();
    private Set<SendCustomerReceiptListener> mSendCustomerReceiptListeners = new CopyOnWriteArraySet<>();
    private Set<QueryTransactionsListener> mQueryTransactionsListeners = new CopyOnWriteArraySet<>();
    private Set<AbortTransactionListener> mAbortTransactionListeners = new CopyOnWriteArraySet<>();
    private Set<IncrementalAuthorizationTransactionListener> mIncrementalAuthorizationTransactionListener = new CopyOnWriteArraySet<>();

    /**
     * Each queue pairs with one listener set and holds, oldest first, the events fired while that
     * set was empty. A LinkedBlockingQueue created without a capacity is bounded only by
     * Integer.MAX_VALUE, so events pile up until a listener is added or reset clears them.
     */
    private Queue<AccessoryConnectionStateChangedInternalEvent> mAccessoryConnectionStateEvents = new LinkedBlockingQueue<>();
    private Queue<AccessoryUpdateStateChangedInternalEvent> mAccessoryUpdateEvents = new LinkedBlockingQueue<>();
    private Queue<AccessoryProvisionInternalEvent> mAccessoryProvisionEvents = new LinkedBlockingQueue<>();
    private Queue<TransactionInternalEvent> mTransactionEvents = new LinkedBlockingQueue<>();
    private Queue<RefundTransactionInternalEvent> mRefundTransactionEvents = new LinkedBlockingQueue<>();
    private Queue<CaptureTransactionInternalEvent> mCaptureTransactionEvents = new LinkedBlockingQueue<>();
    private Queue<TipAdjustTransactionInternalEvent> mTipAdjustTransactionEvents = new LinkedBlockingQueue<>();
    private Queue<TransactionRegisterInternalEvent> mTransactionRegisterEvents = new LinkedBlockingQueue<>();
    private Queue<TransactionLookupWithSessionIdentifierInternalEvent> mTransactionLookupWithSessionIdentifierEvents = new LinkedBlockingQueue<>();
    private Queue<TransactionLookupWithTransactionIdentifierInternalEvent> mTransactionLookupWithTransactionIdentifierEvents = new LinkedBlockingQueue<>();
    private Queue<SendCustomerReceiptInternalEvent> mSendCustomerReceiptEvents = new LinkedBlockingQueue<>();
    private Queue<QueryTransactionsInternalEvent> mQueryTransactionsEvents = new LinkedBlockingQueue<>();
    /**
     * Filled by the no-argument abort callbacks and drained by addTransactionVoidingListener into
     * the abort listener set. It is separate from the per-transaction abort events, which go to
     * mTransactionEvents.
     */
    private Queue<AbortTransactionInternalEvent> mVoidingTransactionEvents = new LinkedBlockingQueue<>();
    private Queue<IncrementalAuthorizationTransactionInternalEvent> mIncrementalAuthorizationTransactionEvents = new LinkedBlockingQueue<>();

    /**
     * Runs the runnables built by fire. When and on which thread they run is up to the dispatcher,
     * so nothing here assumes a listener has been called by the time a callback method returns.
     */
    private EventDispatcher mEventDispatcher;

    /**
     * The dispatcher is stored as given and used by every callback, and by every add method that
     * finds cached events, since all of them go through fire.
     */
    public InternalEventQueue(EventDispatcher eventDispatcher) {
        this.mEventDispatcher = eventDispatcher;
    }

    /**
     * creates a runnable, which is handed to the event dispatcher.
     * 
     * @param event
     *            item to be dispatched to listeners
     * @param eventQueue
     *            if listener is empty this queue will accumulate all fired
     *            events, which will dispatched to first listener registered
     * @param listeners
     *            listener from the list listeners will receive event
     */
    private <T extends InternalEvent, L extends MposListener> void fire(final T event,
                                                            final Queue<T> eventQueue, final Set<L> listeners) {
        // The event, queue and set are captured by reference, so internalFire sees the listener
        // set as it is when the runnable runs, not as it was at the callback. A listener added in
        // between gets the event; one removed in between does not.
        Runnable runnable = () -> internalFire(event, eventQueue, listeners);

        // Only the runnable is handed over; caching and dispatch both happen later, inside
        // internalFire.
        mEventDispatcher.fire(runnable);

    }

    /**
     * dispatches the event to listeners, or caches it when there are none
     * 
     * @param event
     *            item to be dispatched to listeners
     * @param eventQueue
     *            if listener is empty this queue will accumulate all fired
     *            events, which will dispatched to first listener registered
     * @param listeners
     *            listener from the list listeners will receive event
     */
    public <T extends InternalEvent, L extends MposListener> void internalFire(
            final T event, final Queue<T> eventQueue, final Set<L> listeners) {
        // An event is cached only when the set is empty at run time and a queue was given;
        // component events pass null and are dropped in that case. Example: a transaction approval
        // fired before any TransactionListener exists lands in mTransactionEvents and waits there
        // until addTransactionListener drains it.
        if (listeners.isEmpty() && eventQueue != null) {
            String logString = "Caching event: " + event.getClass().getSimpleName() + " event info: " + event.toString();

            eventQueue.add(event);

        }

        // With an empty set this loop does nothing, so a cached event is never also dispatched.
        // Otherwise each listener receives the same event object in set order, and the event's own
        // dispatch method decides which listener method to call.
        for (MposListener listener : listeners) {
            String logString = "Dispatching event: " + event.getClass().getSimpleName() + " to: " + listener.getClass().getSimpleName() + " event info: " + event.toString();

            event.dispatch(listener);
        }
    }

    /*
     * listener adders and removers
     */

    public void addTransactionListener(TransactionListener listener) {
        // The listener is added before the drain, so the runnables scheduled below find a
        // non-empty set and dispatch the events rather than caching them again.
        mTransactionListener.add(listener);

        // if anything is cached fire previous request first.
        while (!mTransactionEvents.isEmpty()) {
            // Each event is polled from the head and fired again with the same queue, so order is
            // kept. If every listener is removed before the runnable runs, internalFire puts the
            // event back at the tail. All current listeners, not just the new one, receive drained
            // events. Example: two cached approvals and one new listener give two runnables, each
            // handing one approval to that listener.
            fire(mTransactionEvents.poll(), mTransactionEvents, mTransactionListener);
        }
    }

    /**
     * Removing a listener that is not registered leaves the set unchanged. Once the last listener
     * is gone, new transaction events are cached again.
     */
    public void removeTransactionListener(TransactionListener listener) {
        mTransactionListener.remove(listener);
    }

    /**
     * Uses the same add-then-drain order as addTransactionListener, here for registration
     * successes and failures, which share one queue.
     */
    public void addTransactionRegisterListener(TransactionRegisterListener listener) {
        mTransactionRegisterListener.add(listener);

        // if anything is cached fire previous request first.
        while (!mTransactionRegisterEvents.isEmpty()) {
            fire(mTransactionRegisterEvents.poll(), mTransactionRegisterEvents,
                    mTransactionRegisterListener);
        }
    }

    public void removeTransactionRegisterListener(TransactionRegisterListener listener) {
        mTransactionRegisterListener.remove(listener);
    }

    /**
     * Lookup successes and failures share this queue, so a listener added late receives both kinds
     * in the order they occurred.
     */
    public void addTransactionLookupWithSessionIdentifierListener(TransactionLookupWithSessionIdentifierListener listener) {
        mTransactionLookupWithSessionIdentifierListener.add(listener);

        // if anything is cached fire previous request first.
        while (!mTransactionLookupWithSessionIdentifierEvents.isEmpty()) {
            fire(mTransactionLookupWithSessionIdentifierEvents.poll(), mTransactionLookupWithSessionIdentifierEvents,
                    mTransactionLookupWithSessionIdentifierListener);
        }
    }

    public void removeTransactionLookupWithSessionIdentifierListener(TransactionLookupWithSessionIdentifierListener listener) {
        mTransactionLookupWithSessionIdentifierListener.remove(listener);
    }

    /**
     * Works like the session-identifier variant but with its own queue and set, so one kind of
     * lookup never drains the other.
     */
    public void addTransactionLookupWithTransactionIdentifierListener(TransactionLookupWithTransactionIdentifierListener listener) {
        mTransactionLookupWithTransactionIdentifierListener.add(listener);

        // if anything is cached fire previous request first.
        while (!mTransactionLookupWithTransactionIdentifierEvents.isEmpty()) {
            fire(mTransactionLookupWithTransactionIdentifierEvents.poll(), mTransactionLookupWithTransactionIdentifierEvents,
                    mTransactionLookupWithTransactionIdentifierListener);
        }
    }

    public void removeTransactionLookupWithTransactionIdentifierListener(TransactionLookupWithTransactionIdentifierListener listener) {
        mTransactionLookupWithTransactionIdentifierListener.remove(listener);
    }


    /**
     * Caching and draining are kept per listener kind: refund events wait here even while
     * transaction listeners are registered, and are released only by this method.
     */
    public void addTransactionRefundListener(RefundTransactionListener listener) {
        mRefundTransactionListener.add(listener);

        // if anything is cached fire previous request first.
        while (!mRefundTransactionEvents.isEmpty()) {
            fire(mRefundTransactionEvents.poll(), mRefundTransactionEvents,
                    mRefundTransactionListener);
        }
    }

    public void removeTransactionRefundListener(RefundTransactionListener listener) {
        this.mRefundTransactionListener.remove(listener);
    }

    /**
     * Drains the events from the no-argument abort callbacks. Per-transaction abort results travel
     * through the TransactionListener path instead and are not affected by this set.
     */
    public void addTransactionVoidingListener(AbortTransactionListener listener) {
        mAbortTransactionListeners.add(listener);

        // if anything is cached fire previous request first.
        while (!mVoidingTransactionEvents.isEmpty()) {
            fire(mVoidingTransactionEvents.poll(), mVoidingTransactionEvents,
                    mAbortTransactionListeners);
        }
    }

    public void removeTransactionVoidingListener(AbortTransactionListener listener) {
        mAbortTransactionListeners.remove(listener);
    }

    /**
     * Capture approvals and failures share this queue and are delivered in the same add-then-drain
     * order.
     */
    public void addCaptureTransactionListener(CaptureTransactionListener listener) {
        mCaptureTransactionListeners.add(listener);

        // if anything is cached fire previous request first.
        while (!mCaptureTransactionEvents.isEmpty()) {
            fire(mCaptureTransactionEvents.poll(), mCaptureTransactionEvents,
                    mCaptureTransactionListeners);
        }
    }

    public void removeCaptureTransactionListener(CaptureTransactionListener listener) {
        mCaptureTransactionListeners.remove(listener);
    }

    /**
     * Tip adjust results follow the same pattern; the listener is in the set before any cached
     * event is fired again.
     */
    public void addTipAdjustTransactionListener(TipAdjustTransactionListener listener) {
        mTipAdjustTransactionListeners.add(listener);

        // if anything is cached fire previous request first.
        while (!mTipAdjustTransactionEvents.isEmpty()) {
            fire(mTipAdjustTransactionEvents.poll(), mTipAdjustTransactionEvents,
                    mTipAdjustTransactionListeners);
        }
    }

    public void removeTipAdjustTransactionListener(TipAdjustTransactionListener listener) {
        mTipAdjustTransactionListeners.remove(listener);
    }

    /**
     * Connection, disconnection and cancel results all share one queue, so a late listener sees
     * them in the order they happened.
     */
    public void addAccessoryConnectionStateListener(
            AccessoryConnectionStateListener listener) {
        mAccessoryConnectionStateListener.add(listener);

        // if anything is cached fire previous request first.
        while (!mAccessoryConnectionStateEvents.isEmpty()) {
            fire(mAccessoryConnectionStateEvents.poll(),
                    mAccessoryConnectionStateEvents, mAccessoryConnectionStateListener);
        }
    }

    public void removeAccessoryConnectionStateListener(
            AccessoryConnectionStateListener listener) {
        mAccessoryConnectionStateListener.remove(listener);
    }

    /**
     * Update results and update-check results share one queue, so draining releases both kinds
     * interleaved as they arrived.
     */
    public void addAccessoryUpdateListener(AccessoryUpdateListener listener) {
        mAccessoryUpdateListener.add(listener);

        // if anything is cached fire previous request first.
        while (!mAccessoryUpdateEvents.isEmpty()) {
            fire(mAccessoryUpdateEvents.poll(), mAccessoryUpdateEvents,
                    mAccessoryUpdateListener);
        }
    }

    public void removeAccessoryUpdateListener(AccessoryUpdateListener listener) {
        mAccessoryUpdateListener.remove(listener);
    }

    /**
     * Provision successes and failures are cached together and drained in arrival order once a
     * listener is added.
     */
    public void addAccessoryProvisionListener(AccessoryProvisionListener listener) {
        mAccessoryProvisionListener.add(listener);

        // if anything is cached fire previous request first.
        while (!mAccessoryProvisionEvents.isEmpty()) {
            fire(mAccessoryProvisionEvents.poll(), mAccessoryProvisionEvents,
                    mAccessoryProvisionListener);
        }
    }

    public void removeAccessoryProvisionListener(AccessoryProvisionListener listener) {
        mAccessoryProvisionListener.remove(listener);
    }

    /**
     * Receipt send results wait here until the first receipt listener is added.
     */
    public void addReceiptSendListener(SendCustomerReceiptListener listener) {
        mSendCustomerReceiptListeners.add(listener);

        // if anything is cached fire previous request first.
        while (!mSendCustomerReceiptEvents.isEmpty()) {
            fire(mSendCustomerReceiptEvents.poll(), mSendCustomerReceiptEvents,
                    mSendCustomerReceiptListeners);
        }
    }

    public void removeReceiptSendListener(SendCustomerReceiptListener listener) {
        mSendCustomerReceiptListeners.remove(listener);
    }

    /**
     * Query results, including their paging arguments, are released in the order the queries
     * finished.
     */
    public void addQueryTransactionsListener(QueryTransactionsListener listener) {
        mQueryTransactionsListeners.add(listener);

        // if anything is cached fire previous request first.
        while (!mQueryTransactionsEvents.isEmpty()) {
            fire(mQueryTransactionsEvents.poll(), mQueryTransactionsEvents,
                    mQueryTransactionsListeners);
        }
    }

    public void removeQueryTransactionsListener(QueryTransactionsListener listener) {
        mQueryTransactionsListeners.remove(listener);
    }

    /**
     * registerOnBus runs before the add, so it still sees both component sets empty and registers
     * only for the first component listener of either kind. The lock makes that check and the add
     * one step relative to the other component methods and reset.
     */
    public synchronized void addProviderComponentListener(ProviderComponentListener listener) {
        registerOnBus();
        this.mProviderComponentListeners.add(listener);
    }

    /**
     * unregisterFromBus runs after the remove, so it sees the sets as they now are and leaves the
     * bus only when no component listener of either kind remains. Example: with one provider and
     * one accessory listener, removing the provider keeps the registration, and then removing the
     * accessory listener unregisters.
     */
    public synchronized void removeProviderComponentListener(ProviderComponentListener listener) {
        this.mProviderComponentListeners.remove(listener);
        unregisterFromBus();
    }

    /**
     * Shares the bus registration with the provider component listeners; whichever kind is added
     * first triggers it.
     */
    public synchronized void addAccessoryComponentListener(AccessoryComponentListener listener) {
        registerOnBus();
        this.mAccessoryComponentListeners.add(listener);
    }

    /**
     * The bus registration stays as long as a provider component listener is still present.
     */
    public synchronized void removeAccessoryComponentListener(AccessoryComponentListener listener) {
        this.mAccessoryComponentListeners.remove(listener);
        unregisterFromBus();
    }

    /**
     * Uses the same add-then-drain order as the other add methods, here for incremental
     * authorization results.
     */
    public void addIncrementalAuthorizationTransactionListener(IncrementalAuthorizationTransactionListener listener) {
        mIncrementalAuthorizationTransactionListener.add(listener);

        while (!mIncrementalAuthorizationTransactionEvents.isEmpty()) {
            fire(mIncrementalAuthorizationTransactionEvents.poll(), mIncrementalAuthorizationTransactionEvents,
                    mIncrementalAuthorizationTransactionListener);
        }
    }

    public void removeIncrementalAuthorizationTransactionListener(IncrementalAuthorizationTransactionListener listener) {
        mIncrementalAuthorizationTransactionListener.remove(listener);
    }

    /*
     * AccessoryConnectionStateListener interface implementation.
     * All methods wrap information to an event and fire that event.
     */

    @Override
    public void onAccessoryConnectSuccess(Accessory connectedAccessory) {
        // Connect results pass true as the first constructor argument, while disconnect and cancel
        // results pass false; cancel results also mark the event with setCancelConnect.
        fire(new AccessoryConnectionStateChangedInternalEvent(true,
                        connectedAccessory), mAccessoryConnectionStateEvents,
                mAccessoryConnectionStateListener);
    }

    @Override
    public void onAccessoryCancelConnectSuccess(Accessory canceledAccessory) {
        AccessoryConnectionStateChangedInternalEvent event = new AccessoryConnectionStateChangedInternalEvent(
                false, canceledAccessory);

        // The flag is set before fire so that the event is complete whether it is cached or
        // dispatched, since the dispatcher may run it at any point after the hand-off.
        event.setCancelConnect(true);

        fire(event, mAccessoryConnectionStateEvents,
                mAccessoryConnectionStateListener);
    }

    @Override
    public void onAccessoryCancelConnectFailure(Accessory accessory,
                                                MposError error) {
        AccessoryConnectionStateChangedInternalEvent event = new AccessoryConnectionStateChangedInternalEvent(
                false, accessory, error);

        event.setCancelConnect(true);

        fire(event, mAccessoryConnectionStateEvents,
                mAccessoryConnectionStateListener);
    }

    /**
     * No accessory is passed on connect failure, so only the true flag and the error are wrapped.
     */
    @Override
    public void onAccessoryConnectFailure(MposError error) {
        fire(new AccessoryConnectionStateChangedInternalEvent(true, error),
                mAccessoryConnectionStateEvents, mAccessoryConnectionStateListener);
    }

    @Override
    public void onAccessoryDisconnectSuccess(Accessory disconnectedAccessory) {
        fire(new AccessoryConnectionStateChangedInternalEvent(false,
                        disconnectedAccessory), mAccessoryConnectionStateEvents,
                mAccessoryConnectionStateListener);
    }

    @Override
    public void onAccessoryDisconnectFailure(Accessory accessory,
                                             MposError error) {
        // The failing accessory travels with the error, so a listener can tell which accessory
        // could not be disconnected.
        fire(new AccessoryConnectionStateChangedInternalEvent(false, accessory,
                        error), mAccessoryConnectionStateEvents,
                mAccessoryConnectionStateListener);
    }

    /*
     * AccessoryUpdateListener and AccessoryProvisionListener interface implementation.
     * All methods wrap information to an event and fire that event.
     */

    @Override
    public void onAccessoryUpdateSuccess(Accessory accessory) {
        fire(new AccessoryUpdateStateChangedInternalEvent(accessory),
                mAccessoryUpdateEvents, mAccessoryUpdateListener);
    }

    @Override
    public void onAccessoryUpdateFailure(Accessory accessory, MposError error) {
        fire(new AccessoryUpdateStateChangedInternalEvent(accessory, error),
                mAccessoryUpdateEvents, mAccessoryUpdateListener);
    }

    @Override
    public void onAccessoryCheckUpdateSuccess(Accessory accessory,
                                              AccessoryUpdateRequirement updateRequirement) {
        // The argument order differs from the update-success case: the requirement comes before
        // the accessory here.
        fire(new AccessoryUpdateStateChangedInternalEvent(updateRequirement,
                        accessory), mAccessoryUpdateEvents, mAccessoryUpdateListener);
    }

    @Override
    public void onAccessoryCheckUpdateFailure(Accessory accessory,
                                              MposError error) {
        // A DefaultAccessoryUpdateRequirement built from two nulls is passed, so a check-failure
        // event still carries a requirement object in the position the success case fills.
        fire(new AccessoryUpdateStateChangedInternalEvent(
                        new DefaultAccessoryUpdateRequirement(null, null), accessory,
                        error), mAccessoryUpdateEvents, mAccessoryUpdateListener);
    }

    @Override
    public void onAccessoryProvisionSuccess(Accessory accessory) {
        fire(new AccessoryProvisionInternalEvent(accessory),
                mAccessoryProvisionEvents, mAccessoryProvisionListener);
    }

    @Override
    public void onAccessoryProvisionFailure(Accessory accessory, MposError error) {
        // Success and failure use the same event type and queue; only the added error tells them
        // apart.
        fire(new AccessoryProvisionInternalEvent(accessory, error),
                mAccessoryProvisionEvents, mAccessoryProvisionListener);
    }

    /*
     * TransactionRegisterListener interface implementation.
     * All methods wrap information to an event and fire that event.
     */

    @Override
    public void onTransactionRegisterSuccess(Transaction registeredTransaction) {
        fire(new TransactionRegisterInternalEvent(registeredTransaction),
                mTransactionRegisterEvents, mTransactionRegisterListener);
    }

    @Override
    public void onTransactionRegisterFailure(MposError error) {
        // Failure carries only the error, since no registered transaction exists.
        fire(new TransactionRegisterInternalEvent(error),
                mTransactionRegisterEvents, mTransactionRegisterListener);
    }

    /*
     * TransactionListener interface implementation.
     * All methods wrap information to an event and fire that event.
     */

    @Override
    public void onTransactionApproved(Transaction approvedTransaction) {
        // Approved, declined and aborted results differ only in the TransactionState value; all
        // three go to the same queue and listener set.
        fire(new TransactionInternalEvent(
                        TransactionInternalEvent.TransactionState.APPROVED, approvedTransaction), mTransactionEvents,
                mTransactionListener);
    }

    @Override
    public void onTransactionDeclined(Transaction declinedTransaction) {
        fire(new TransactionInternalEvent(
                        TransactionInternalEvent.TransactionState.DECLINED, declinedTransaction), mTransactionEvents,
                mTransactionListener);
    }

    @Override
    public void onTransactionAborted(Transaction abortedTransaction) {
        fire(new TransactionInternalEvent(
                        TransactionInternalEvent.TransactionState.ABORTED, abortedTransaction), mTransactionEvents,
                mTransactionListener);
    }

    @Override
    public void onTransactionFailure(Transaction pFailedOrPendingTransaction,
                                     MposError error) {
        // Failure uses the constructor without a state and adds the error; the transaction passed
        // may be failed or pending.
        fire(new TransactionInternalEvent(pFailedOrPendingTransaction, error),
                mTransactionEvents, mTransactionListener);
    }

    @Override
    public void onTransactionActionRequired(Transaction pendingTransaction,
                                            TransactionAction requestedAction, TransactionActionSupport supportData) {
        // Action requests carry the requested action and its support data. They are cached like
        // results, so a listener added later still sees pending requests in order with the rest.
        fire(new TransactionInternalEvent(TransactionInternalEvent.TransactionState.ACTION_REQUIRED,
                pendingTransaction, requestedAction, supportData),
                mTransactionEvents, mTransactionListener);
    }

    @Override
    public void onTransactionAbortSuccess(Transaction abortedTransaction) {
        // Both abort outcomes for a single transaction use the ABORT state and the transaction
        // queue; only the presence of an error separates the failure from the success.
        fire(new TransactionInternalEvent(TransactionInternalEvent.TransactionState.ABORT,
                        abortedTransaction), mTransactionEvents, mTransactionListener);
    }

    @Override
    public void onTransactionAbortFailure(Transaction nullTransaction,
                                          MposError error) {
        fire(new TransactionInternalEvent(TransactionInternalEvent.TransactionState.ABORT, nullTransaction,
                error), mTransactionEvents, mTransactionListener);
    }

    /*
     * RefundTransactionListener interface implementation.
     * All methods wrap information to an event and fire that event.
     */
    @Override
    public void onRefundTransactionApproved(Transaction refundTransaction) {
        // Refund outcomes use their own TransactionState values and never reach
        // TransactionListener.
        fire(new RefundTransactionInternalEvent(
                        RefundTransactionInternalEvent.TransactionState.APPROVED, refundTransaction),
                mRefundTransactionEvents, mRefundTransactionListener);
    }

    @Override
    public void onRefundTransactionDeclined(Transaction nullTransaction) {
        fire(new RefundTransactionInternalEvent(
                        RefundTransactionInternalEvent.TransactionState.DECLINED, nullTransaction),
                mRefundTransactionEvents, mRefundTransactionListener);
    }

    @Override
    public void onRefundTransactionFailure(
            TransactionParameters transactionParameters, MposError error,
            Transaction nullTransaction) {
        // Failures keep the original parameters next to the error and the transaction, so a
        // listener sees what was requested.
        fire(new RefundTransactionInternalEvent(transactionParameters, error,
                nullTransaction), mRefundTransactionEvents,
                mRefundTransactionListener);
    }

    /*
     * CaptureTransactionListener interface implementation.
     * All methods wrap information to an event and fire that event.
     */

    @Override
    public void onCaptureTransactionApproved(
            TransactionParameters parameters, Transaction capturedTransaction) {
        // Capture results pair the request parameters with the captured transaction, or with the
        // error on failure.
        fire(new CaptureTransactionInternalEvent(parameters,
                        capturedTransaction), mCaptureTransactionEvents,
                mCaptureTransactionListeners);
    }

    @Override
    public void onCaptureTransactionFailure(
            TransactionParameters transactionParameters, MposError error) {
        fire(
                new CaptureTransactionInternalEvent(transactionParameters,
                        error), mCaptureTransactionEvents,
                mCaptureTransactionListeners);
    }

    /*
     * TipAdjustTransactionListener interface implementation.
     * All methods wrap information to an event and fire that event.
     */

    @Override
    public void onTipAdjustTransactionApproved(
            TransactionParameters transactionParameters, Transaction adjustedTransaction) {
        // Tip adjust results carry the parameters alongside the adjusted transaction or the error,
        // mirroring the capture callbacks.
        fire(new TipAdjustTransactionInternalEvent(transactionParameters, adjustedTransaction),
                mTipAdjustTransactionEvents, mTipAdjustTransactionListeners);
    }

    @Override
    public void onTipAdjustTransactionFailure(
            TransactionParameters transactionParameters, MposError error) {
        fire(new TipAdjustTransactionInternalEvent(transactionParameters, error),
                mTipAdjustTransactionEvents, mTipAdjustTransactionListeners);
    }

    /*
     * TransactionLookupWithSessionIdentifierListener interface implementation.
     * All methods wrap information to an event and fire that event.
     */

    @Override
    public void onTransactionLookupWithSessionIdentifierSuccess(String transactionIdentifier,
                                                                Transaction transaction) {
        fire(new TransactionLookupWithSessionIdentifierInternalEvent(transactionIdentifier, transaction),
                mTransactionLookupWithSessionIdentifierEvents, mTransactionLookupWithSessionIdentifierListener);
    }

    @Override
    public void onTransactionLookupWithSessionIdentifierFailure(String transactionIdentifier, MposError error) {
        // Failure passes null as the transaction, so listeners receive only the identifier and the
        // error.
        fire(new TransactionLookupWithSessionIdentifierInternalEvent(transactionIdentifier, null, error),
                mTransactionLookupWithSessionIdentifierEvents, mTransactionLookupWithSessionIdentifierListener);
    }

    /*
     * TransactionLookupWithTransactionIdentifierListener interface implementation.
     * All methods wrap information to an event and fire that event.
     */

    @Override
    public void onTransactionLookupWithTransactionIdentifierSuccess(String transactionIdentifier,
                                                                    Transaction transaction) {
        fire(new TransactionLookupWithTransactionIdentifierInternalEvent(transactionIdentifier, transaction),
                mTransactionLookupWithTransactionIdentifierEvents, mTransactionLookupWithTransactionIdentifierListener);
    }

    @Override
    public void onTransactionLookupWithTransactionIdentifierFailure(String transactionIdentifier, MposError error) {
        // As with the session lookup, null takes the place of the transaction on failure.
        fire(new TransactionLookupWithTransactionIdentifierInternalEvent(transactionIdentifier, null, error),
                mTransactionLookupWithTransactionIdentifierEvents, mTransactionLookupWithTransactionIdentifierListener);
    }


    /*
     * SendCustomerReceiptListener interface implementation.
     * All methods wrap information to an event and fire that event.
     */

    @Override
    public void onCustomerReceiptSendSuccess(String transactionIdentifier) {
        // Success and failure share one constructor; success passes null where the error goes.
        fire(new SendCustomerReceiptInternalEvent(
                        transactionIdentifier, null), mSendCustomerReceiptEvents,
                mSendCustomerReceiptListeners);
    }

    @Override
    public void onCustomerReceiptSendFailure(String transactionIdentifier,
                                             MposError error) {
        fire(new SendCustomerReceiptInternalEvent(
                transactionIdentifier, error), mSendCustomerReceiptEvents,
                mSendCustomerReceiptListeners);
    }

    /*
     * QueryTransactionsListener interface implementation.
     * All methods wrap information to an event and fire that event.
     */

    @Override
    public void onQueryTransactionsSuccess(FilterParameters filterParameters, boolean includeReceipts, int offset, int limit, List<Transaction> transactions) {
        // The filter, receipt flag, offset and limit are passed back with the result, so a
        // listener can match the returned page to its request. For example, offset 20 with limit
        // 10 is the third page of ten.
        fire(new QueryTransactionsInternalEvent(
                        filterParameters, includeReceipts, offset, limit, transactions),
                mQueryTransactionsEvents, mQueryTransactionsListeners);
    }

    @Override
    public void onQueryTransactionsFailure(FilterParameters filterParameters, boolean includeReceipts, int offset, int limit, MposError error) {
        // Failure carries the same paging arguments, with the error in place of the transaction
        // list.
        fire(new QueryTransactionsInternalEvent(filterParameters, includeReceipts, offset, limit, error),
                mQueryTransactionsEvents, mQueryTransactionsListeners);
    }

    /*
     * AbortTransactionListener interface implementation.
     * All methods wrap information to an event and fire that event.
     */

    @Override
    public void onTransactionAbortSuccess() {
        // This no-argument overload belongs to AbortTransactionListener and reaches the abort
        // listener set, unlike onTransactionAbortSuccess(Transaction), which goes to
        // TransactionListener.
        fire(new AbortTransactionInternalEvent(),
                mVoidingTransactionEvents, mAbortTransactionListeners);
    }

    @Override
    public void onTransactionAbortFailure(MposError error) {
        fire(new AbortTransactionInternalEvent(error),
                mVoidingTransactionEvents, mAbortTransactionListeners);
    }

    /*
     * IncrementalAuthorizationTransactionListener interface implementation.
     * All methods wrap information to an event and fire that event.
     */

    @Override
    public void onIncrementalAuthorizationTransactionApproved(TransactionParameters transactionParameters, Transaction transaction) {
        // Incremental authorization approvals carry the parameters and the updated transaction.
        fire(new IncrementalAuthorizationTransactionInternalEvent(transactionParameters, transaction), mIncrementalAuthorizationTransactionEvents, mIncrementalAuthorizationTransactionListener);
    }

    @Override
    public void onIncrementalAuthorizationTransactionFailure(TransactionParameters transactionParameters, MposError error, Transaction failedTransaction) {
        // Failure keeps the failed transaction along with the error, unlike lookup failures, which
        // pass null.
        fire(new IncrementalAuthorizationTransactionInternalEvent(transactionParameters, error, failedTransaction), mIncrementalAuthorizationTransactionEvents, mIncrementalAuthorizationTransactionListener);
    }

    /*
     * @Subscribe method for subscribing to bus and getting notified of
     * accessory component events
     */

    @Subscribe
    public void onAccessoryComponentEvent(AccessoryComponentEvent event) {
        // Bus events go through fire like the callbacks, but with no queue. An accessory event
        // that arrives while only provider component listeners are registered is therefore
        // dropped, not kept.
        fire(event, null, mAccessoryComponentListeners);

    }

    /*
     * @Subscribe method for subscribing to bus and getting notified of
     * provider component events
     */

    @Subscribe
    public void onProviderComponentEvent(ProviderComponentEvent event) {
        // Provider component events are equally uncached; this method receives them only while
        // this object is registered on the bus.
        fire(event, null, mProviderComponentListeners);
    }

    /*
     * register and unregister on the bus for component events
     */
    void registerOnBus() {
        // In the add methods this runs under the object's lock, before the add, so both sets being
        // empty means this object is not yet registered.
        if (mAccessoryComponentListeners.size() == 0
                && mProviderComponentListeners.size() == 0) {
            BusProvider.getInstance().register(this);
        }
    }

    void unregisterFromBus() {
        // In the remove methods this runs under the lock, after the remove, so both sets being
        // empty means the last component listener just left.
        if (mAccessoryComponentListeners.size() == 0
                && mProviderComponentListeners.size() == 0) {
            BusProvider.getInstance().unregister(this);
        }
    }


    /**
     * clear all listeners and cached events.
     */
    public void reset() {
        // The plain listener sets are cleared without the lock; CopyOnWriteArraySet allows this
        // even while a dispatch is iterating over a snapshot.
        mAccessoryConnectionStateListener.clear();
        mAccessoryUpdateListener.clear();
        mAccessoryProvisionListener.clear();
        mTransactionListener.clear();
        mTransactionRegisterListener.clear();
        mTransactionLookupWithSessionIdentifierListener.clear();
        mTransactionLookupWithTransactionIdentifierListener.clear();
        mRefundTransactionListener.clear();
        mCaptureTransactionListeners.clear();
        mTipAdjustTransactionListeners.clear();
        // This lock is the one the component add and remove methods hold, so the registration
        // check and the clearing cannot interleave with them.
        synchronized (this) {
            // Whether the bus holds this object is worked out before clearing, because afterwards
            // both sets are empty and the check would always report not registered.
            boolean registeredOnBus = !mAccessoryComponentListeners.isEmpty()
                    || !mProviderComponentListeners.isEmpty();
            mAccessoryComponentListeners.clear();
            mProviderComponentListeners.clear();
            if (registeredOnBus) {
                BusProvider.getInstance().unregister(this);
            }
        }
        mSendCustomerReceiptListeners.clear();
        mQueryTransactionsListeners.clear();
        mAbortTransactionListeners.clear();
        mIncrementalAuthorizationTransactionListener.clear();
        // Queues are cleared after the listeners, so a runnable that runs in between caches its
        // event and it is dropped here. Runnables already handed to the dispatcher still run, and
        // if they run after this point they find empty sets and cache their events again.
        mAccessoryConnectionStateEvents.clear();
        mAccessoryUpdateEvents.clear();
        mAccessoryProvisionEvents.clear();
        mTransactionEvents.clear();
        mRefundTransactionEvents.clear();
        mCaptureTransactionEvents.clear();
        mTipAdjustTransactionEvents.clear();
        mTransactionRegisterEvents.clear();
        mTransactionLookupWithSessionIdentifierEvents.clear();
        mTransactionLookupWithTransactionIdentifierEvents.clear();
        mSendCustomerReceiptEvents.clear();
        mQueryTransactionsEvents.clear();
        mVoidingTransactionEvents.clear();
        mIncrementalAuthorizationTransactionEvents.clear();
    }
}
