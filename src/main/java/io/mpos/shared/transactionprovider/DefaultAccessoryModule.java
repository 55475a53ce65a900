/*
 * Manages connections to accessories: it starts connect, update and disconnect processes, keeps
 * the list of connected accessories, and guards every request with the busy flag in the shared
 * ProcessTracker. Each public entry point checks that flag, validates its arguments, sets the flag
 * and starts a process whose wrapping listener clears the flag again before it forwards completion
 * to the caller. A completed connect adds the accessory and registers this module on the event bus
 * when the list was empty; a completed disconnect removes it and unregisters once the list is
 * empty. While registered, bus events reporting CONNECTED_BUT_UNAVAILABLE start an automatic
 * disconnect, and hardReset drops the connection state and cancels reconnects on tracked connect
 * processes.
 */
package io.mpos.shared.transactionprovider;

import com.squareup.otto.Subscribe;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.components.interaction.GiftCardInteraction;
import io.mpos.accessories.components.interaction.IntegratedAccessory;
import io.mpos.accessories.components.interaction.MotoInteraction;
import io.mpos.accessories.components.interaction.tipping.TippingInteraction;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.core.common.obfuscated.AccessoryUpdateProcess;
import io.mpos.core.common.obfuscated.ConnectToAccessoryProcess;
import io.mpos.core.common.obfuscated.DisconnectFromAccessoryProcess;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.logger.Log;
import io.mpos.platform.EventDispatcher;
import io.mpos.provider.Provider;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.events.AccessoryConnectionStateChangedEvent;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.helper.ParameterValidator;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.transactionprovider.AccessoryConnectListener;
import io.mpos.transactionprovider.AccessoryDisconnectListener;
import io.mpos.transactionprovider.AccessoryDisconnectListener2;
import io.mpos.transactionprovider.AccessoryModule;
import io.mpos.transactionprovider.AccessoryModuleConnectionStateChangeListener;
import io.mpos.transactionprovider.AccessoryProcess;
import io.mpos.transactionprovider.AccessoryProcessDetails;
import io.mpos.transactionprovider.AccessoryProcessDetailsState;
import io.mpos.transactionprovider.AccessoryUpdateListener;
import io.mpos.transactions.TransactionMode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.Nullable;

public class DefaultAccessoryModule implements AccessoryModule {

    private static final String TAG = "DefaultAccessoryModule";
    private final Provider provider;
    private final ProcessTracker processTracker;
    /**
     * Copy-on-write so that the lookups can iterate while process callbacks add or remove entries;
     * insertion order is kept, so index 0 is the earliest connected accessory still present.
     */
    private List<Accessory> connectedAccessories;
    /**
     * Connect processes stay here from start until their wrapper's onCompleted, so that hardReset
     * can cancel reconnects on any still running; the list is synchronized because callbacks and
     * hardReset may touch it from different threads.
     */
    private final List<ConnectToAccessoryProcess> connectedAccessoryProcesses;
    /**
     * At most one listener at a time; it may be null, and hardReset sets it back to null when
     * accessories were connected.
     */
    private AccessoryModuleConnectionStateChangeListener connectionStateChangeListener;
    /**
     * These strong fields keep the set interactions reachable, so the weak references handed to
     * accessories do not lose their target while this module holds them.
     */
    private MotoInteraction motoInteraction = null;
    private TippingInteraction tippingInteraction = null;
    private GiftCardInteraction giftCardInteraction = null;
    /**
     * Accessories receive these reference objects, not the interactions, so clearing one in a
     * setter takes the interaction away from every accessory that already holds that reference.
     */
    private WeakReference<MotoInteraction> motoInteractionReference;
    private WeakReference<TippingInteraction> tippingInteractionReference;
    private WeakReference<GiftCardInteraction> giftCardInteractionReference;

    public DefaultAccessoryModule(Provider provider, ProcessTracker processTracker) {
        connectedAccessories = new CopyOnWriteArrayList<>();

        connectedAccessoryProcesses = Collections.synchronizedList(new ArrayList<ConnectToAccessoryProcess>());

        // Starting with empty references lets the setters call clear() without a null check and
        // lets a connect hand out references before any setter has run.
        motoInteractionReference = new WeakReference<>(null);
        tippingInteractionReference = new WeakReference<>(null);
        giftCardInteractionReference = new WeakReference<>(null);

        this.provider = provider;
        this.processTracker = processTracker;
    }

    /**
     * Connect to the {@link Accessory} specified by {@link AccessoryParameters} <i>without</i> reconnection.
     *
     * @param accessoryParameters           parameters of the accessory to connect to
     * @param connectionStateChangeListener represents the callback for the connect process. Invoked when
     *                                      the connection to the reader was successful, or when the connection attempt
     *                                      failed.
     * @return an process controller
     */
    @Override
    public AccessoryProcess connectToAccessoryWithoutReconnection(AccessoryParameters accessoryParameters, final AccessoryConnectListener connectionStateChangeListener) {
        // Same path as connectToAccessory; the only difference is the trailing true passed to the
        // process constructor. Both require the provider to be a DefaultProvider, because of the
        // cast used to reach the event dispatcher.
        return connectToAccessory(accessoryParameters, connectionStateChangeListener,
                new ConnectToAccessoryProcess(provider, ((DefaultProvider)provider).getPlatformToolkit().getEventDispatcher(), this, accessoryParameters, new AccessoryConnectListenerWrapper(connectionStateChangeListener), true));
    }

    /**
     * Connect to the {@link Accessory} specified by {@link AccessoryParameters}.
     *
     * @param accessoryParameters           parameters of the accessory to connect to
     * @param connectionStateChangeListener represents the callback for the connect process. Invoked when
     *                                      the connection to the reader was successful, or when the connection attempt
     *                                      failed.
     * @return an process controller
     */
    @Override
    public AccessoryProcess connectToAccessory(AccessoryParameters accessoryParameters, final AccessoryConnectListener connectionStateChangeListener) {
        return connectToAccessory(accessoryParameters, connectionStateChangeListener,
                new ConnectToAccessoryProcess(provider, ((DefaultProvider)provider).getPlatformToolkit().getEventDispatcher(), this, accessoryParameters, new AccessoryConnectListenerWrapper(connectionStateChangeListener)));
    }

    /**
     * The busy check runs before validation, so a call with null arguments while another process
     * runs fails with ACCESSORY_BUSY rather than a null-argument error. The flag is set before
     * start so that concurrent requests are rejected until the wrapper clears it.
     */
    private AccessoryProcess connectToAccessory(AccessoryParameters accessoryParameters, final AccessoryConnectListener connectionStateChangeListener,
                                               ConnectToAccessoryProcess connectToAccessoryProcess){
        if (processTracker.isAccessoryProcessOngoing()) {
            throw new MposRuntimeException(ErrorType.ACCESSORY_BUSY, "An accessory process is ongoing");
        }
        ParameterValidator.checkNull(Arrays.asList(accessoryParameters, connectionStateChangeListener),
                Arrays.asList("accessoryParameters", "connectionStateChangeListener"));

        Log.i(TAG, "Requesting connect to accessory: " + accessoryParameters);

        processTracker.setAccessoryProcessOngoing(true);
        // Added before start: if the process completes during start, the wrapper's remove finds
        // it; adding afterwards would leave a finished process in the list.
        connectedAccessoryProcesses.add(connectToAccessoryProcess);
        connectToAccessoryProcess.start();

        return connectToAccessoryProcess;
    }

    @Override
    public AccessoryProcess updateAccessory(Accessory accessory,AccessoryUpdateListener updateAccessoryListener) {
        // ONLINE and OFFLINE are the only difference between the two public update methods.
        return internalUpdateAccessory(TransactionMode.ONLINE,accessory,updateAccessoryListener);
    }

    public AccessoryProcess updateAccessoryOffline(Accessory accessory,AccessoryUpdateListener updateAccessoryListener) {
        return internalUpdateAccessory(TransactionMode.OFFLINE,accessory,updateAccessoryListener);
    }


    /**
     * Update processes are not added to connectedAccessoryProcesses, so hardReset does not touch
     * them, and their completion leaves connectedAccessories unchanged.
     */
    private AccessoryUpdateProcess internalUpdateAccessory(TransactionMode transactionMode, Accessory accessory,final AccessoryUpdateListener listener) {
        if (processTracker.isAccessoryProcessOngoing()) {
            throw new MposRuntimeException(ErrorType.ACCESSORY_BUSY, "An accessory process is ongoing");
        }
        ParameterValidator.checkNull(Arrays.asList(accessory, listener),
                Arrays.asList("accessory", "connectionStateChangeListener"));

        Log.i(TAG, "Requesting accessory update");

        processTracker.setAccessoryProcessOngoing(true);
        EventDispatcher eventDispatcher = ((DefaultProvider)provider).getPlatformToolkit().getEventDispatcher();


        AccessoryUpdateProcess process = new AccessoryUpdateProcess(provider, transactionMode, eventDispatcher, this, accessory, new AccessoryUpdateListener() {
            @Override
            public void onStatusChanged(AccessoryProcess process, Accessory model, AccessoryProcessDetails processDetails) {
                listener.onStatusChanged(process, model, processDetails);
            }

            @Override
            public void onCompleted(AccessoryProcess process, Accessory model, AccessoryProcessDetails processDetails) {
                // Cleared before forwarding so that the caller's onCompleted can start the next
                // accessory process without hitting ACCESSORY_BUSY.
                processTracker.setAccessoryProcessOngoing(false);

                listener.onCompleted(process, model, processDetails);
            }
        });

        process.start();

        return process;
    }


    @Override
    public AccessoryProcess disconnectFromAccessory(Accessory accessory, final AccessoryDisconnectListener2 disconnectAccessoryListener) {
        // The same busy check and validation as connect; the process itself is built by
        // internalDisconnectFromAccessory, which checks neither, so direct callers of that method
        // must ensure nothing else is running.
        if (processTracker.isAccessoryProcessOngoing()) {
            throw new MposRuntimeException(ErrorType.ACCESSORY_BUSY, "An accessory process is ongoing");
        }
        ParameterValidator.checkNull(Arrays.asList(accessory, disconnectAccessoryListener),
                Arrays.asList("accessory", "connectionStateChangeListener"));

        Log.i(TAG, "Requesting disconnect for accessory");

        return internalDisconnectFromAccessory(accessory, disconnectAccessoryListener);
    }

    public AccessoryProcess internalDisconnectFromAccessory(final Accessory accessory, final AccessoryDisconnectListener2 disconnectAccessoryListener) {
        processTracker.setAccessoryProcessOngoing(true);

        EventDispatcher eventDispatcher = ((DefaultProvider)provider).getPlatformToolkit().getEventDispatcher();

        final DisconnectFromAccessoryProcess disconnectProcess = new DisconnectFromAccessoryProcess(provider, eventDispatcher, this, accessory, new AccessoryDisconnectListener2() {
            @Override
            public void onStatusChanged(AccessoryProcess process, Accessory model, AccessoryProcessDetails processDetails) {
                disconnectAccessoryListener.onStatusChanged(process, model, processDetails);
            }

            @Override
            public void onCompleted(AccessoryProcess process, Accessory processAccessory, AccessoryProcessDetails processDetails) {
                // Only a COMPLETED disconnect removes the accessory; any other final state leaves
                // it listed as connected. The list entry is removed using the accessory reported
                // by the process, while the listener is notified with the one originally
                // requested.
                if(processDetails.getState() == AccessoryProcessDetailsState.COMPLETED){
                    connectedAccessories.remove(processAccessory);
                    notifyAccessoryConnectionStateChanged(accessory);
                    // Unregistering here pairs with the registration done by the connect wrapper
                    // when the first accessory is added, so bus events are only received while
                    // something is connected.
                    if (connectedAccessories.isEmpty()) {
                        stopListeningForAccessoryConnectionStateChanges();
                    }
                }

                // Cleared for every final state, before the caller's listener runs, for the same
                // reason as in the update path.
                processTracker.setAccessoryProcessOngoing(false);
                disconnectAccessoryListener.onCompleted(process, processAccessory, processDetails);
            }
        });

        disconnectProcess.start();

        return disconnectProcess;
    }

    /**
     * Disconnect from the connected {@link Accessory}. To disconnect from a specific device, call the
     * {@link #disconnectFromAccessory(Accessory, AccessoryDisconnectListener2)} method.
     *
     * @param disconnectAccessoryListener represents the callback for the disconnect process. Invoked when
     *                                    the disconnection process initiated through this method call was completed.
     */
    @Deprecated
    @Override
    public void disconnectFromAccessory(final AccessoryDisconnectListener disconnectAccessoryListener) {
        // With several accessories connected, this disconnects only the earliest one still listed,
        // at index 0. An empty list is answered at once with ACCESSORY_ALREADY_DISCONNECTED, and a
        // running process makes the inner call throw ACCESSORY_BUSY to this caller.
        ParameterValidator.checkNull(Arrays.asList(disconnectAccessoryListener),
                Arrays.asList("connectionStateChangeListener"));

        if (connectedAccessories.isEmpty()) {
            disconnectAccessoryListener.onCompleted(new DefaultMposError(ErrorType.ACCESSORY_ALREADY_DISCONNECTED, "accessory not connected"));
            return;
        }

        disconnectFromAccessory(connectedAccessories.get(0), new AccessoryDisconnectListener2() {
            @Override
            public void onStatusChanged(AccessoryProcess process, Accessory model, AccessoryProcessDetails processDetails) {
                // Ignore
            }

            @Override
            public void onCompleted(AccessoryProcess process, Accessory model, AccessoryProcessDetails processDetails) {
                // Status updates are dropped and the details are reduced to their error, which is
                // all the older listener type accepts.
                disconnectAccessoryListener.onCompleted(processDetails.getError());
            }
        });
    }

    /**
     * Returns all currently connected accessories.
     *
     * @return unmodifiable list of all accessories to which this module is currently connected.
     */
    @Override
    public List<Accessory> getConnectedAccessories() {
        // The wrapper is a read-only live view, so it reflects later connects and disconnects
        // without a new call.
        return Collections.unmodifiableList(connectedAccessories);
    }

    /**
     * Set the {@link io.mpos.transactionprovider.AccessoryModuleConnectionStateChangeListener} to listen for latest connection state changes for each accessory.
     */
    @Override
    public void setConnectionStateChangeListener(AccessoryModuleConnectionStateChangeListener connectionStateChangeListener) {
        this.connectionStateChangeListener = connectionStateChangeListener;
    }

    /**
     * The old reference is cleared so accessories connected earlier see no interaction at all; the
     * new reference only reaches accessories connected after this call. The two other setters
     * follow the same pattern.
     */
    public void setMotoInteraction(MotoInteraction motoInteraction) {
        this.motoInteraction = motoInteraction;
        motoInteractionReference.clear();
        motoInteractionReference = new WeakReference<>(motoInteraction);
    }

    public void setGiftCardInteraction(GiftCardInteraction giftCardInteraction) {
        this.giftCardInteraction = giftCardInteraction;
        giftCardInteractionReference.clear();
        giftCardInteractionReference = new WeakReference<>(giftCardInteraction);
    }

    public void setTippingInteraction(TippingInteraction tippingInteraction) {
        this.tippingInteraction = tippingInteraction;
        tippingInteractionReference.clear();
        tippingInteractionReference = new WeakReference<>(tippingInteraction);
    }

    /**
     * Whether any {@link Accessory} is connected.
     *
     * @return <code>true</code> if any {@link Accessory} is
     * connected, <code>false</code> otherwise.
     */
    @Override
    public boolean isConnected() {
        return !connectedAccessories.isEmpty();
    }

    /**
     * Matches by equals on the accessory parameters and stops at the first match; the lookup below
     * returns that accessory, or null when none matches.
     */
    public boolean isConnected(AccessoryParameters accessoryParameters){
        for (Accessory accessory : connectedAccessories){
            if (accessory.getAccessoryParameters().equals(accessoryParameters)){
                return true;
            }
        }
        return  false;
    }

    public Accessory getConnectedAccessory(AccessoryParameters accessoryParameters){
        for (Accessory accessory : connectedAccessories){
            if (accessory.getAccessoryParameters().equals(accessoryParameters)){
                return accessory;
            }
        }
        return  null;
    }

    /**
     * get the first connected {@link Accessory}
     * @return accessory connected or null
     */
    @Nullable
    public Accessory getConnectedAccessory(){
        // Returns the earliest connected accessory still in the list, or null when the list is
        // empty.
        if(!isConnected())
            return null;

        return connectedAccessories.get(0);
    }

    /**
     * Uses the accessory's equals, as does the removal on disconnect.
     */
    public boolean isConnected(Accessory accessory){
        return connectedAccessories.contains(accessory);
    }

    private void startListeningForAccessoryConnectionStateChanges() {
        // Registration makes the @Subscribe method below receive bus events; it happens only when
        // the first accessory is added.
        BusProvider.getInstance().register(this);
    }

    private void stopListeningForAccessoryConnectionStateChanges() {
        BusProvider.getInstance().unregister(this);
    }

    /**
     * The bus delivers events for any accessory; filtering on state and on membership in the list
     * happens in handleConnectionStateChange.
     */
    @Subscribe
    public void onAccessoryConnectionStateChanged(AccessoryConnectionStateChangedEvent event) {
        String message = "connection state change received :" + event.getConnectionState();

        handleConnectionStateChange(event.getAbstractAccessory(), event.getConnectionState());
    }

    /**
     * Disconnects automatically only when the new state is CONNECTED_BUT_UNAVAILABLE, no accessory
     * or card process is running, and the accessory is in the list; every other event is ignored.
     * Checking the busy flag first keeps disconnectFromAccessory from throwing ACCESSORY_BUSY from
     * inside the event handler, and the result of that disconnect is not forwarded to any
     * listener.
     */
    private void handleConnectionStateChange(Accessory accessory, AccessoryConnectionState newConnectionState) {
        if (newConnectionState == AccessoryConnectionState.CONNECTED_BUT_UNAVAILABLE) {
            if (!processTracker.isAccessoryProcessOngoing() && !processTracker.isCardProcessOngoing()) {
                if (isConnected(accessory)) {
                    disconnectFromAccessory(accessory, new AccessoryDisconnectListener2() {
                        @Override
                        public void onStatusChanged(AccessoryProcess process, Accessory model, AccessoryProcessDetails processDetails) {
                        }

                        @Override
                        public void onCompleted(AccessoryProcess process, Accessory model, AccessoryProcessDetails processDetails) {
                            if (processDetails.getError() != null) {
                                String message = "failed disconnect because of state change: " + processDetails.getError();
                            }
                        }
                    });
                }
            }
        }
    }

    private void notifyAccessoryConnectionStateChanged(Accessory accessory) {
        // A null listener means no one is told about the change.
        if (connectionStateChangeListener != null) {
            connectionStateChangeListener.onAccessoryConnectionStateChanged(accessory);
        }
    }

    /**
     * Unregistering and clearing the listener happen only when something was connected, so with an
     * empty list the listener stays set. The ProcessTracker flags are not reset here, while
     * reconnect cancellation always runs.
     */
    public void hardReset(){
        if(!connectedAccessories.isEmpty()) {
            stopListeningForAccessoryConnectionStateChanges();
            connectedAccessories.clear();
            connectionStateChangeListener = null;
        }

        hardResetAccessoryProcesses();
    }

    private void hardResetAccessoryProcesses() {
        List<ConnectToAccessoryProcess> copyList;
        // Synchronizing on the list is needed for the copy-and-clear pair to be atomic with a
        // synchronizedList; cancelReconnect then runs outside the lock, so callbacks that call
        // remove do not run while the lock is held.
        synchronized (connectedAccessoryProcesses) {
            copyList = new ArrayList<>(connectedAccessoryProcesses);
            connectedAccessoryProcesses.clear();
        }
        for (ConnectToAccessoryProcess process : copyList){
            process.cancelReconnect();
        }
    }

    /**
     * Wraps the caller's connect listener so that this module's bookkeeping runs first on
     * completion: it updates the connected list, starts bus listening, clears the busy flag and
     * stops tracking the process.
     */
    private class AccessoryConnectListenerWrapper implements AccessoryConnectListener {

        private final AccessoryConnectListener listener;

        private AccessoryConnectListenerWrapper(AccessoryConnectListener listener) {
            this.listener = listener;
        }

        @Override
        public void onStatusChanged(AccessoryProcess accessoryProcess, Accessory accessory, AccessoryProcessDetails details) {
            listener.onStatusChanged(accessoryProcess, accessory, details);
        }

        @Override
        public void onCompleted(AccessoryProcess accessoryProcess, Accessory accessory, AccessoryProcessDetails details) {
            if(details.getState() == AccessoryProcessDetailsState.COMPLETED) {
                // Registration happens when the list is still empty, i.e. just before the first
                // accessory is added, pairing with the unregister on disconnect when the list
                // empties.
                if(connectedAccessories.size() == 0) {
                    startListeningForAccessoryConnectionStateChanges();
                }
                // A completion for an accessory that is already listed skips the interaction
                // setup, the add and the notification, so duplicates never enter the list.
                if(!connectedAccessories.contains(accessory)) {
                    updateAccessoryInteractions(accessory);
                    connectedAccessories.add(accessory);
                    notifyAccessoryConnectionStateChanged(accessory);
                }
            }
            // Cleared and forwarded for every final state, not only COMPLETED, and the process is
            // dropped from tracking last, after the caller's listener has returned.
            processTracker.setAccessoryProcessOngoing(false);
            listener.onCompleted(accessoryProcess, accessory, details);

            connectedAccessoryProcesses.remove(accessoryProcess);
        }

        private void updateAccessoryInteractions(Accessory accessory) {

            // Only an IntegratedAccessory receives the three weak references; any other accessory
            // type is added without interactions.
            if(accessory instanceof IntegratedAccessory){
                ((IntegratedAccessory)accessory).setMotoInteraction(motoInteractionReference);
                ((IntegratedAccessory)accessory).setTippingInteraction(tippingInteractionReference);
                ((IntegratedAccessory)accessory).setGiftCardInteraction(giftCardInteractionReference);
            }
        }
    }

}
