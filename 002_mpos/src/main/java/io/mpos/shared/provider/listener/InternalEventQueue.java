/*
 * Gathers callbacks from accessories and transaction providers in one object and forwards each
 * one, wrapped in an event object, to the listeners registered for that kind of callback. Each
 * implemented listener callback builds an event and calls fire. fire hands a runnable to the
 * EventDispatcher. When that runnable runs, internalFire either dispatches the event to every
 * listener in the matching set or, if the set is empty, appends the event to the matching queue.
 * Each add method registers a listener and then re-fires everything queued for its kind, so events
 * raised before anyone listened still arrive. Component events come in through an Otto bus
 * subscription instead and are never queued; the subscription is made when the first component
 * listener is added and dropped when both component sets are empty again.
 */
package io.mpos.shared.provider.listener;

import com.squareup.otto.Subscribe;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryUpdateRequirement;
import io.mpos.accessories.AccessoryUpdateRequirementComponent;
import io.mpos.accessories.AccessoryUpdateRequirementStatus;
import io.mpos.core.common.obfuscated.MposEvent;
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
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionsupport.TransactionActionSupport;
import io.mpos.transactions.parameters.TransactionParameters;

import java.util.EnumSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Class serves as central place to delegate all callback events to the corresponding listeners.
 * Events are queued till there is a listener to take them.
 */
public class InternalEventQueue implements AbortTransactionListener, AccessoryConnectionStateListener,
        AccessoryProvisionListener, AccessoryUpdateListener, CaptureTransactionListener,
        IncrementalAuthorizationTransactionListener, QueryTransactionsListener, RefundTransactionListener, SendCustomerReceiptListener,
        TipAdjustTransactionListener, TransactionListener, TransactionLookupWithSessionIdentifierListener,
        TransactionLookupWithTransactionIdentifierListener, TransactionRegisterListener {

    private static final String TAG = "InternalEventQueueImpl";

    /**
     * Each listener kind has one copy-on-write set. Iteration in internalFire walks a snapshot, so
     * a listener added or removed on another thread during a dispatch neither throws nor changes
     * that pass. Adding the same listener twice keeps one entry, so that listener gets each event
     * once.
     */
    private Set<AccessoryConnectionStateListener> mAccessoryConnectionStateListener = new CopyOnWriteArraySet<>();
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
     * Unlike the other sets, this set and the next have no matching event queue, because their
     * events come from the bus. Their emptiness also decides bus registration in registerOnBus,
     * unregisterFromBus and reset.
     */
    private Set<AccessoryComponentListener> mAccessoryComponentListeners = new CopyOnWriteArraySet<>();
    private Set<ProviderComponentListener> mProviderComponentListeners = new CopyOnWriteArraySet<>();

    private Set<SendCustomerReceiptListener> mSendCustomerReceiptListeners = new CopyOnWriteArraySet<>();
    private Set<QueryTransactionsListener> mQueryTransactionsListeners = new CopyOnWriteArraySet<>();
    private Set<AbortTransactionListener> mAbortTransactionListeners = new CopyOnWriteArraySet<>();
    private Set<IncrementalAuthorizationTransactionListener> mIncrementalAuthorizationTransactionListener = new CopyOnWriteArraySet<>();


    // Event queues to cache requests
    private Queue<AccessoryConnectionStateChangedInternalEvent> mAccessoryConnectionStateEvents = new LinkedBlockingQueue<>();
    /**
     * Each queue pairs with one listener set above and holds, in arrival order, the events fired
     * while that set was empty. It is emptied by the matching add method or by reset. The queues
     * are created without a capacity, so cached events keep piling up for as long as no listener
     * of that kind registers.
     */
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
     * Pairs with mAbortTransactionListeners and is drained by addTransactionVoidingListener. The
     * abort callbacks that carry no transaction end up here, not in mTransactionEvents.
     */
    private Queue<AbortTransactionInternalEvent> mVoidingTransactionEvents = new LinkedBlockingQueue<>();
    private Queue<IncrementalAuthorizationTransactionInternalEvent> mIncrementalAuthorizationTransactionEvents = new LinkedBlockingQueue<>();


    /**
     * Every delivery, from a callback or from a drain in an add method, is handed to this
     * dispatcher as a runnable. So when listeners are actually called, and on which thread,
     * depends on the dispatcher and not on the caller.
     */
    private EventDispatcher mEventDispatcher;

    /**
     * Listener sets and queues start empty, so any event fired before the first matching add call
     * is cached rather than dropped.
     */
    public InternalEventQueue(EventDispatcher eventDispatcher) {
        mEventDispatcher = eventDispatcher;
    }

    /**
     * Hands the delivery of a given event over to the event dispatcher. If the corresponding listener
     * set is empty, the event will be cached so that it can be delivered once a listener is registered
     *
     * @param event event to deliver to the listeners
     * @param cashedEvents queue in which a event should be cached if no listener is available
     * @param listeners listener list
     * @param <T> type of the event
     * @param <L> type of the listener
     */
    private <T extends MposEvent, L extends MposListener> void fire(final T event, final Queue<T> cashedEvents, final Set<L> listeners) {
        // The lambda captures the event, the queue and the set itself, not a copy of the set's
        // contents. The empty check in internalFire therefore happens when the dispatcher runs the
        // runnable, against the set as it is at that moment. If the last listener is removed in
        // between, the event goes back into the queue.
        Runnable runnable = () -> internalFire(event, cashedEvents, listeners);
        mEventDispatcher.fire(runnable);

    }


    /**
     * Fires a given event to all registered listeners of the class if the corresponding listener
     * set is empty, the event will be cached so that it can be delivered once a listener is registered
     *
     * @param event event to deliver to the listeners
     * @param cachedEvents queue in which a event should be cached if no listener is available
     *                        null will be ignored
     * @param listeners listener list
     * @param <T> type of the event
     * @param <L> type of the listener
     */
    public <T extends MposEvent, L extends MposListener> void internalFire(final T event,
                                                                           final Queue<T> cachedEvents,
                                                                           final Set<L> listeners) {
        // A null queue turns caching off. With no listeners, the else branch then loops over an
        // empty set and the event is simply dropped; this is how bus events are handled. When
        // listeners are present, cachedEvents is never touched.
        if (listeners.isEmpty() && cachedEvents != null) {
            String message = "Caching event: " + event.getClass().getSimpleName() + " event info: " + event.toString();

            // The event is appended at the tail. If a drained event again finds no listener, it
            // lands behind any events cached after it.
            cachedEvents.add(event);
        } else {
            // Each listener in the snapshot gets the same event object, and dispatch is called
            // once per listener. An exception thrown by one listener leaves the rest of this loop
            // undone.
            for (MposListener listener : listeners) {
                String message = "Dispatching event: " + event.getClass().getSimpleName() + " to: " + listener.getClass().getSimpleName() + " event info: " + event.toString();

                event.dispatch(listener);
            }
        }

    }

    /**
     * The listener is added before the queue is drained, so each drained event finds at least this
     * listener when its runnable runs, unless it was removed meanwhile. Example: two approvals
     * fired with no listener sit in mTransactionEvents. Adding L polls both in order and hands two
     * runnables to the dispatcher, each of which dispatches to L. A second listener added later
     * finds the queue empty and never sees those two events.
     */
    public void addTransactionListener(TransactionListener transactionListener) {
        mTransactionListener.add(transactionListener);

        while (!mTransactionEvents.isEmpty()) {
            fire(mTransactionEvents.poll(), mTransactionEvents, mTransactionListener);
        }
    }

    /**
     * Removal leaves the queue alone. Events already drained but not yet run are cached again if
     * this was the last listener.
     */
    public void removeTransactionListener(TransactionListener transactionListener) {
        mTransactionListener.remove(transactionListener);
    }

    /**
     * Same add-then-drain order as addTransactionListener. Queued registration successes and
     * failures are handed over in the order they were cached.
     */
    public void addTransactionRegisterListener(TransactionRegisterListener transactionRegisterListener) {
        mTransactionRegisterListener.add(transactionRegisterListener);

        while (!mTransactionRegisterEvents.isEmpty()) {
            fire(mTransactionRegisterEvents.poll(), mTransactionRegisterEvents, mTransactionRegisterListener);
        }
    }

    public void removeTransactionRegisterListener(TransactionRegisterListener transactionRegisterListener) {
        mTransactionRegisterListener.remove(transactionRegisterListener);
    }

    /**
     * The session-identifier lookup results wait in their own queue, apart from the
     * transaction-identifier lookups, so each listener kind only drains its own results.
     */
    public void addTransactionLookupWithSessionIdentifierListener(TransactionLookupWithSessionIdentifierListener listener) {
        mTransactionLookupWithSessionIdentifierListener.add(listener);

        while (!mTransactionLookupWithSessionIdentifierEvents.isEmpty()) {
            fire(mTransactionLookupWithSessionIdentifierEvents.poll(), mTransactionLookupWithSessionIdentifierEvents, mTransactionLookupWithSessionIdentifierListener);
        }
    }

    public void removeTransactionLookupWithSessionIdentifierListener(TransactionLookupWithSessionIdentifierListener listener) {
        mTransactionLookupWithSessionIdentifierListener.remove(listener);
    }

    /**
     * Same pattern for lookups by transaction identifier. Failure events in this queue carry a
     * null transaction.
     */
    public void addTransactionLookupWithTransactionIdentifierListener(TransactionLookupWithTransactionIdentifierListener listener) {
        mTransactionLookupWithTransactionIdentifierListener.add(listener);

        while (!mTransactionLookupWithTransactionIdentifierEvents.isEmpty()) {
            fire(mTransactionLookupWithTransactionIdentifierEvents.poll(), mTransactionLookupWithTransactionIdentifierEvents, mTransactionLookupWithTransactionIdentifierListener);
        }
    }

    public void removeTransactionLookupWithTransactionIdentifierListener(TransactionLookupWithTransactionIdentifierListener listener) {
        mTransactionLookupWithTransactionIdentifierListener.remove(listener);
    }

    /**
     * Drains refund results, which include failures carrying parameters, error and transaction,
     * into the refund listeners.
     */
    public void addTransactionRefundListener(RefundTransactionListener listener) {
        mRefundTransactionListener.add(listener);

        while (!mRefundTransactionEvents.isEmpty()) {
            fire(mRefundTransactionEvents.poll(), mRefundTransactionEvents, mRefundTransactionListener);
        }
    }

    public void removeTransactionRefundListener(RefundTransactionListener listener) {
        mRefundTransactionListener.remove(listener);
    }

    /**
     * Drains mVoidingTransactionEvents into the AbortTransactionListener set. The abort callbacks
     * that take no transaction are cached there.
     */
    public void addTransactionVoidingListener(AbortTransactionListener listener) {
        mAbortTransactionListeners.add(listener);

        while (!mVoidingTransactionEvents.isEmpty()) {
            fire(mVoidingTransactionEvents.poll(), mVoidingTransactionEvents, mAbortTransactionListeners);
        }
    }

    public void removeTransactionVoidingListener(AbortTransactionListener listener) {
        mAbortTransactionListeners.remove(listener);
    }

    /**
     * Capture results cached while no capture listener existed are replayed to this one and to any
     * capture listener already present.
     */
    public void addCaptureTransactionListener(CaptureTransactionListener listener) {
        mCaptureTransactionListeners.add(listener);

        while (!mCaptureTransactionEvents.isEmpty()) {
            fire(mCaptureTransactionEvents.poll(), mCaptureTransactionEvents, mCaptureTransactionListeners);
        }
    }

    public void removeCaptureTransactionListener(CaptureTransactionListener listener) {
        mCaptureTransactionListeners.remove(listener);
    }

    /**
     * Same pattern for tip adjustments.
     */
    public void addTipAdjustTransactionListener(TipAdjustTransactionListener listener) {
        mTipAdjustTransactionListeners.add(listener);

        while (!mTipAdjustTransactionEvents.isEmpty()) {
            fire(mTipAdjustTransactionEvents.poll(), mTipAdjustTransactionEvents, mTipAdjustTransactionListeners);
        }
    }

    public void removeTipAdjustTransactionListener(TipAdjustTransactionListener listener) {
        mTipAdjustTransactionListeners.remove(listener);
    }

    /**
     * Connection, disconnection and cancel events share this queue, so a late listener receives
     * all of them in the order they were cached.
     */
    public void addAccessoryConnectionStateListener(AccessoryConnectionStateListener accessoryConnectionStateListener) {
        mAccessoryConnectionStateListener.add(accessoryConnectionStateListener);

        while (!mAccessoryConnectionStateEvents.isEmpty()) {
            fire(mAccessoryConnectionStateEvents.poll(), mAccessoryConnectionStateEvents, mAccessoryConnectionStateListener);
        }
    }

    public void removeAccessoryConnectionStateListener(AccessoryConnectionStateListener accessoryConnectionStateListener) {
        mAccessoryConnectionStateListener.remove(accessoryConnectionStateListener);
    }

    /**
     * Also replays cached update-check results, including the substitute requirement built in
     * onAccessoryCheckUpdateFailure.
     */
    public void addAccessoryUpdateListener(AccessoryUpdateListener accessoryConnectionStateListener) {
        mAccessoryUpdateListener.add(accessoryConnectionStateListener);

        while (!mAccessoryUpdateEvents.isEmpty()) {
            fire(mAccessoryUpdateEvents.poll(), mAccessoryUpdateEvents, mAccessoryUpdateListener);
        }
    }

    public void removeAccessoryUpdateListener(AccessoryUpdateListener accessoryUpdateListener) {
        mAccessoryUpdateListener.remove(accessoryUpdateListener);
    }

    /**
     * Same pattern for provisioning results.
     */
    public void addAccessoryProvisionListener(AccessoryProvisionListener accessoryProvisionListener) {
        mAccessoryProvisionListener.add(accessoryProvisionListener);

        while (!mAccessoryProvisionEvents.isEmpty()) {
            fire(mAccessoryProvisionEvents.poll(), mAccessoryProvisionEvents, mAccessoryProvisionListener);
        }
    }

    public void removeAccessoryProvisionListener(AccessoryProvisionListener accessoryProvisionListener) {
        mAccessoryProvisionListener.remove(accessoryProvisionListener);
    }

    /**
     * Replays receipt-sending results. Success events in this queue carry a null error.
     */
    public void addReceiptSendListener(SendCustomerReceiptListener customerReceiptSendListener) {
        mSendCustomerReceiptListeners.add(customerReceiptSendListener);

        while (!mSendCustomerReceiptEvents.isEmpty()) {
            fire(mSendCustomerReceiptEvents.poll(), mSendCustomerReceiptEvents, mSendCustomerReceiptListeners);
        }
    }

    public void removeReceiptSendListener(SendCustomerReceiptListener sendCustomerReceiptListener) {
        mSendCustomerReceiptListeners.remove(sendCustomerReceiptListener);
    }

    /**
     * Replays query results together with the filter, receipt flag, offset and limit each one was
     * fired with.
     */
    public void addQueryTransactionsListener(QueryTransactionsListener queryTransactionsListener) {
        mQueryTransactionsListeners.add(queryTransactionsListener);

        while (!mQueryTransactionsEvents.isEmpty()) {
            fire(mQueryTransactionsEvents.poll(), mQueryTransactionsEvents, mQueryTransactionsListeners);
        }
    }

    public void removeQueryTransactionsListener(QueryTransactionsListener queryTransactionsListener) {
        mQueryTransactionsListeners.remove(queryTransactionsListener);
    }

    /**
     * This method is synchronized with the other component add and remove methods and with the bus
     * block in reset, so the emptiness check and the add happen as one step. The check runs first
     * because it registers only while both component sets are still empty. Example: adding the
     * first accessory component listener registers on the bus; adding a provider component
     * listener afterwards does not register again.
     */
    public synchronized void addProviderComponentListener(ProviderComponentListener providerComponentListener) {
        registerOnBus();
        mProviderComponentListeners.add(providerComponentListener);
    }

    /**
     * The listener is removed first, so unregisterFromBus sees the set after removal. Example:
     * with one accessory and one provider component listener, removing the provider one leaves the
     * accessory set non-empty, so the subscription stays.
     */
    public synchronized void removeProviderComponentListener(ProviderComponentListener providerComponentListener) {
        mProviderComponentListeners.remove(providerComponentListener);
        unregisterFromBus();
    }

    /**
     * Same register-then-add order as addProviderComponentListener, sharing the same emptiness
     * check across both component sets.
     */
    public synchronized void addAccessoryComponentListener(AccessoryComponentListener accessoryComponentListener) {
        registerOnBus();
        mAccessoryComponentListeners.add(accessoryComponentListener);
    }

    /**
     * Same remove-then-unregister order as removeProviderComponentListener.
     */
    public synchronized void removeAccessoryComponentListener(AccessoryComponentListener accessoryComponentListener) {
        mAccessoryComponentListeners.remove(accessoryComponentListener);
        unregisterFromBus();
    }

    /**
     * Same add-then-drain pattern. Cached approvals and failures of incremental authorizations
     * reach this listener.
     */
    public void addIncrementalAuthorizationTransactionListener(IncrementalAuthorizationTransactionListener incrementalAuthorizationTransactionListener) {
        mIncrementalAuthorizationTransactionListener.add(incrementalAuthorizationTransactionListener);

        while (!mIncrementalAuthorizationTransactionEvents.isEmpty()) {
            fire(mIncrementalAuthorizationTransactionEvents.poll(), mIncrementalAuthorizationTransactionEvents, mIncrementalAuthorizationTransactionListener);
        }
    }

    public void removeIncrementalAuthorizationTransactionListener(IncrementalAuthorizationTransactionListener incrementalAuthorizationTransactionListener) {
        mIncrementalAuthorizationTransactionListener.remove(incrementalAuthorizationTransactionListener);
    }

    // ------------------------------------- Start of Listeners implementation -------------------------------------

    @Override
    public void onAccessoryConnectSuccess(Accessory accessory) {
        // The first constructor argument is true for both connect outcomes and false for the
        // disconnect and cancel callbacks.
        fire(new AccessoryConnectionStateChangedInternalEvent(true, accessory), mAccessoryConnectionStateEvents, mAccessoryConnectionStateListener);
    }

    @Override
    public void onAccessoryCancelConnectSuccess(Accessory accessory) {
        // The cancel flag is set before fire because the dispatcher may deliver this same object
        // at any time after fire returns. Setting the flag afterwards could race with that
        // delivery.
        AccessoryConnectionStateChangedInternalEvent event = new AccessoryConnectionStateChangedInternalEvent(false, accessory);
        event.setCancelConnect(true);

        fire(event, mAccessoryConnectionStateEvents, mAccessoryConnectionStateListener);
    }

    @Override
    public void onAccessoryCancelConnectFailure(Accessory accessory, MposError error) {
        // Same as the cancel success above, but the error travels with the event.
        AccessoryConnectionStateChangedInternalEvent event = new AccessoryConnectionStateChangedInternalEvent(false, accessory, error);
        event.setCancelConnect(true);

        fire(event, mAccessoryConnectionStateEvents, mAccessoryConnectionStateListener);
    }

    @Override
    public void onAccessoryConnectFailure(MposError error) {
        // A connect failure has no accessory, so only the error is carried, with the same true
        // flag as a successful connect.
        fire(new AccessoryConnectionStateChangedInternalEvent(true, error), mAccessoryConnectionStateEvents, mAccessoryConnectionStateListener);
    }

    @Override
    public void onAccessoryDisconnectSuccess(Accessory accessory) {
        // A disconnect success uses the false flag with no error, the same shape as a cancel
        // success but without the cancel flag.
        fire(new AccessoryConnectionStateChangedInternalEvent(false, accessory), mAccessoryConnectionStateEvents, mAccessoryConnectionStateListener);
    }

    @Override
    public void onAccessoryDisconnectFailure(Accessory accessory, MposError error) {
        fire(new AccessoryConnectionStateChangedInternalEvent(false, accessory, error), mAccessoryConnectionStateEvents, mAccessoryConnectionStateListener);
    }

    @Override
    public void onAccessoryUpdateSuccess(Accessory accessory) {
        // Update success and failure share one event type and are told apart by whether an error
        // is passed.
        fire(new AccessoryUpdateStateChangedInternalEvent(accessory), mAccessoryUpdateEvents, mAccessoryUpdateListener);
    }

    @Override
    public void onAccessoryUpdateFailure(Accessory accessory, MposError error) {
        fire(new AccessoryUpdateStateChangedInternalEvent(accessory, error), mAccessoryUpdateEvents, mAccessoryUpdateListener);
    }

    @Override
    public void onAccessoryCheckUpdateSuccess(Accessory accessory, AccessoryUpdateRequirement updateRequirement) {
        // This constructor takes the requirement first and the accessory second, unlike the
        // failure constructors.
        fire(new AccessoryUpdateStateChangedInternalEvent(updateRequirement, accessory), mAccessoryUpdateEvents, mAccessoryUpdateListener);
    }

    @Override
    public void onAccessoryCheckUpdateFailure(Accessory accessory, MposError error) {
        // A check failure still carries a requirement: NO_UPDATE_AVAILABLE with an empty component
        // set, so listeners receive a requirement object alongside the error instead of none.
        fire(new AccessoryUpdateStateChangedInternalEvent(new DefaultAccessoryUpdateRequirement(AccessoryUpdateRequirementStatus.NO_UPDATE_AVAILABLE, EnumSet.noneOf(AccessoryUpdateRequirementComponent.class)), accessory, error), mAccessoryUpdateEvents, mAccessoryUpdateListener);
    }

    @Override
    public void onAccessoryProvisionSuccess(Accessory accessory) {
        // Provisioning success carries only the accessory; the failure below adds the error.
        fire(new AccessoryProvisionInternalEvent(accessory), mAccessoryProvisionEvents, mAccessoryProvisionListener);
    }

    @Override
    public void onAccessoryProvisionFailure(Accessory accessory, MposError error) {
        fire(new AccessoryProvisionInternalEvent(accessory, error), mAccessoryProvisionEvents, mAccessoryProvisionListener);
    }

    @Override
    public void onTransactionRegisterSuccess(BaseTransaction transaction) {
        // Success carries the registered transaction and failure only the error. Both share
        // mTransactionRegisterEvents.
        fire(new TransactionRegisterInternalEvent(transaction), mTransactionRegisterEvents, mTransactionRegisterListener);
    }

    @Override
    public void onTransactionRegisterFailure(MposError error) {
        fire(new TransactionRegisterInternalEvent(error), mTransactionRegisterEvents, mTransactionRegisterListener);
    }

    @Override
    public void onTransactionApproved(BaseTransaction transaction) {
        // Approved, declined and aborted outcomes share one event type, told apart by
        // TransactionState, and all go into mTransactionEvents.
        fire(new TransactionInternalEvent(TransactionInternalEvent.TransactionState.APPROVED, transaction), mTransactionEvents, mTransactionListener);
    }

    @Override
    public void onTransactionDeclined(BaseTransaction transaction) {
        fire(new TransactionInternalEvent(TransactionInternalEvent.TransactionState.DECLINED, transaction), mTransactionEvents, mTransactionListener);
    }

    @Override
    public void onTransactionAborted(BaseTransaction transaction) {
        fire(new TransactionInternalEvent(TransactionInternalEvent.TransactionState.ABORTED, transaction), mTransactionEvents, mTransactionListener);
    }

    @Override
    public void onTransactionFailure(BaseTransaction transaction, MposError error) {
        // Failure uses the constructor without a state and carries the error instead.
        fire(new TransactionInternalEvent(transaction, error), mTransactionEvents, mTransactionListener);
    }

    @Override
    public void onTransactionActionRequired(BaseTransaction transaction, TransactionAction action, TransactionActionSupport supportData) {
        // Action requests are queued like final outcomes, so a listener added late still gets a
        // pending request together with its action and support data.
        fire(new TransactionInternalEvent(TransactionInternalEvent.TransactionState.ACTION_REQUIRED, transaction, action, supportData), mTransactionEvents, mTransactionListener);
    }

    @Override
    public void onTransactionAbortSuccess(BaseTransaction transaction) {
        // This overload comes from TransactionListener and reports to the transaction listeners
        // with state ABORT. Abort success and abort failure share that state and differ only in
        // whether an error is passed.
        fire(new TransactionInternalEvent(TransactionInternalEvent.TransactionState.ABORT, transaction), mTransactionEvents, mTransactionListener);
    }

    @Override
    public void onTransactionAbortFailure(BaseTransaction transaction, MposError error) {
        fire(new TransactionInternalEvent(TransactionInternalEvent.TransactionState.ABORT, transaction, error), mTransactionEvents, mTransactionListener);
    }

    @Override
    public void onRefundTransactionApproved(BaseTransaction transaction) {
        // Refund outcomes use their own state enum and queue, separate from the ordinary
        // transaction events.
        fire(new RefundTransactionInternalEvent(RefundTransactionInternalEvent.TransactionState.APPROVED, transaction), mRefundTransactionEvents, mRefundTransactionListener);
    }

    @Override
    public void onRefundTransactionDeclined(BaseTransaction transaction) {
        fire(new RefundTransactionInternalEvent(RefundTransactionInternalEvent.TransactionState.DECLINED, transaction), mRefundTransactionEvents, mRefundTransactionListener);
    }

    @Override
    public void onRefundTransactionFailure(TransactionParameters transactionParameters, MposError error, BaseTransaction transaction) {
        // A refund failure carries the request parameters as well as the error and transaction.
        fire(new RefundTransactionInternalEvent(transactionParameters, error, transaction), mRefundTransactionEvents, mRefundTransactionListener);
    }

    @Override
    public void onCaptureTransactionApproved(TransactionParameters transactionParameters, BaseTransaction transaction) {
        // Capture success carries the parameters and the resulting transaction; failure carries
        // the parameters and the error.
        fire(new CaptureTransactionInternalEvent(transactionParameters, transaction), mCaptureTransactionEvents, mCaptureTransactionListeners);
    }

    @Override
    public void onCaptureTransactionFailure(TransactionParameters transactionParameters, MposError error) {
        fire(new CaptureTransactionInternalEvent(transactionParameters, error), mCaptureTransactionEvents, mCaptureTransactionListeners);
    }

    @Override
    public void onTipAdjustTransactionApproved(TransactionParameters transactionParameters, BaseTransaction transaction) {
        // Tip adjustments follow the same parameters-plus-result shape as captures.
        fire(new TipAdjustTransactionInternalEvent(transactionParameters, transaction), mTipAdjustTransactionEvents, mTipAdjustTransactionListeners);
    }

    @Override
    public void onTipAdjustTransactionFailure(TransactionParameters transactionParameters, MposError error) {
        fire(new TipAdjustTransactionInternalEvent(transactionParameters, error), mTipAdjustTransactionEvents, mTipAdjustTransactionListeners);
    }

    @Override
    public void onTransactionLookupWithSessionIdentifierSuccess(String identifier, BaseTransaction transaction) {
        // The identifier is stored in the event alongside the result.
        fire(new TransactionLookupWithSessionIdentifierInternalEvent(identifier, transaction), mTransactionLookupWithSessionIdentifierEvents, mTransactionLookupWithSessionIdentifierListener);
    }

    @Override
    public void onTransactionLookupWithSessionIdentifierFailure(String identifier, MposError error) {
        // Failure passes null for the transaction, so one event type serves both outcomes.
        fire(new TransactionLookupWithSessionIdentifierInternalEvent(identifier, null, error), mTransactionLookupWithSessionIdentifierEvents, mTransactionLookupWithSessionIdentifierListener);
    }

    @Override
    public void onTransactionLookupWithTransactionIdentifierSuccess(String identifier, BaseTransaction transaction) {
        fire(new TransactionLookupWithTransactionIdentifierInternalEvent(identifier, transaction), mTransactionLookupWithTransactionIdentifierEvents, mTransactionLookupWithTransactionIdentifierListener);
    }

    @Override
    public void onTransactionLookupWithTransactionIdentifierFailure(String identifier, MposError error) {
        // Same null-transaction form for lookups by transaction identifier.
        fire(new TransactionLookupWithTransactionIdentifierInternalEvent(identifier, null, error), mTransactionLookupWithTransactionIdentifierEvents, mTransactionLookupWithTransactionIdentifierListener);
    }

    @Override
    public void onCustomerReceiptSendSuccess(String transactionIdentifier) {
        // A null error marks success; the failure callback below uses the same constructor with
        // its error.
        fire(new SendCustomerReceiptInternalEvent(transactionIdentifier, null), mSendCustomerReceiptEvents, mSendCustomerReceiptListeners);
    }

    @Override
    public void onCustomerReceiptSendFailure(String transactionIdentifier, MposError error) {
        fire(new SendCustomerReceiptInternalEvent(transactionIdentifier, error), mSendCustomerReceiptEvents, mSendCustomerReceiptListeners);
    }

    @Override
    public void onQueryTransactionsSuccess(FilterParameters filterParameters, boolean includeReceipts, int offset, int limit, List<BaseTransaction> transactions) {
        // Filter, receipt flag, offset and limit are carried back with the result. For example,
        // offset 20 and limit 10 identify the third page of ten.
        fire(new QueryTransactionsInternalEvent(filterParameters, includeReceipts, offset, limit, transactions), mQueryTransactionsEvents, mQueryTransactionsListeners);
    }

    @Override
    public void onQueryTransactionsFailure(FilterParameters filterParameters, boolean includeReceipts, int offset, int limit, MposError error) {
        // The failure keeps the same request fields, so success and failure of one query carry
        // matching arguments.
        fire(new QueryTransactionsInternalEvent(filterParameters, includeReceipts, offset, limit, error), mQueryTransactionsEvents, mQueryTransactionsListeners);
    }

    @Override
    public void onTransactionAbortSuccess() {
        // This no-argument overload comes from AbortTransactionListener. It goes to
        // mVoidingTransactionEvents and the abort listener set, not to the transaction listeners.
        fire(new AbortTransactionInternalEvent(), mVoidingTransactionEvents, mAbortTransactionListeners);
    }

    @Override
    public void onTransactionAbortFailure(MposError error) {
        fire(new AbortTransactionInternalEvent(error), mVoidingTransactionEvents, mAbortTransactionListeners);
    }

    @Override
    public void onIncrementalAuthorizationTransactionApproved(TransactionParameters transactionParameters, BaseTransaction transaction) {
        // Incremental authorization results have their own queue. A failure also carries the
        // transaction.
        fire(new IncrementalAuthorizationTransactionInternalEvent(transactionParameters, transaction), mIncrementalAuthorizationTransactionEvents, mIncrementalAuthorizationTransactionListener);
    }

    @Override
    public void onIncrementalAuthorizationTransactionFailure(TransactionParameters transactionParameters, MposError error, BaseTransaction transaction) {
        fire(new IncrementalAuthorizationTransactionInternalEvent(transactionParameters, error, transaction), mIncrementalAuthorizationTransactionEvents, mIncrementalAuthorizationTransactionListener);
    }

    // ------------------------------------- Start of otto event handling -------------------------------------

    /**
     * Handler for otto bus events
     */
    @Subscribe
    public void onAccessoryComponentEvent(AccessoryComponentEvent event) {
        // The null queue means accessory component events are dropped while no accessory component
        // listener is registered; they are never replayed.
        fire(event, null, mAccessoryComponentListeners);
    }

    /**
     * Handler for otto bus events
     */
    @Subscribe
    public void onProviderComponentEvent(ProviderComponentEvent event) {
        // Provider component events are handled the same way: delivered through the dispatcher,
        // never cached.
        fire(event, null, mProviderComponentListeners);
    }

    /**
     * Register listener for otto bus events
     */
    void registerOnBus() {
        // This runs before the listener is added. Both sets being empty therefore means no
        // component listener exists yet, so this is the first one.
        if (mAccessoryComponentListeners.size() == 0 && mProviderComponentListeners.size() == 0) {
            BusProvider.getInstance().register(this);
        }
    }

    /**
     * Unregister listener from otto bus events
     */
    void unregisterFromBus() {
        // This runs after the removal. Both sets being empty therefore means the last component
        // listener has just left.
        if (mAccessoryComponentListeners.size() == 0 && mProviderComponentListeners.size() == 0) {
            BusProvider.getInstance().unregister(this);
        }
    }

    /**
     * Empties every listener set and every event queue, so events cached before the call are
     * thrown away and never delivered.
     */
    public void reset() {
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
        // The bus part runs under the same lock as the component add and remove methods.
        // registeredOnBus is computed before the sets are cleared, because the sets are what
        // record whether registerOnBus subscribed; once both are empty, that information is gone.
        synchronized (this) {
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


        // Event queues to cache requests
        mAccessoryConnectionStateEvents.clear();
        // Clearing these queues discards every cached event of these kinds. A listener added
        // afterwards starts with nothing to replay.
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
