/*
 * Tracks which accessories are connected, which transactions are ongoing and which accessory each
 * is bound to, and which workflows use each accessory, so callers can decide whether a new
 * transaction may start. canTransaction reads the ongoing set, the connected set and the
 * transaction–accessory map together, and the attach and detach methods keep that map and the
 * ongoing set in step. Per-accessory workflow sets are created lazily on first attach, detach or
 * lookup. The metrics flag is a separate plain field with no locking.
 */
package io.mpos.shared.provider;

import io.mpos.accessories.Accessory;
import io.mpos.core.common.obfuscated.BidirectionalMap;
import io.mpos.core.common.obfuscated.WorkflowBase;
import io.mpos.transactions.Transaction;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ResourceHandler {
    private static final String TAG = ResourceHandler.class.getSimpleName();

    private Set<Accessory> mConnectedAccessories = Collections.synchronizedSet(new HashSet<Accessory>());

    private Set<Transaction> mOngoingTransactions = Collections.synchronizedSet(new HashSet<Transaction>());
    /**
     * Keeps the transaction–accessory binding in both directions, so
     * getTransactionRunningOnAccessory can look up by accessory and isTransactionAttached by
     * transaction.
     */
    private BidirectionalMap<Transaction, Accessory> mTransactionAccessoryBidiMap = new BidirectionalMap<Transaction, Accessory>();

    /**
     * An accessory gets an entry here only through internalInitForWorkflowAndAccessory;
     * isAccessoryInWorkflow reads without creating one and treats a missing entry as empty.
     */
    private Map<Accessory, Set<WorkflowBase>> mAccessoryToWorkflow = Collections.synchronizedMap(new HashMap<Accessory, Set<WorkflowBase>>());

    private boolean mMetricsSubmissionOngoing;

    //accessory management
    public void addConnectedAccessory(Accessory accessory) {
        mConnectedAccessories.add(accessory);
    }

    public void removeConnectedAccessory(Accessory accessory) {
        mConnectedAccessories.remove(accessory);
    }

    public boolean isConnected(Accessory accessory) {
        return mConnectedAccessories.contains(accessory);
    }

    //check for resource availability
    public boolean canTransaction(Transaction transaction, Accessory accessory) {
        // Checks run in this order, so any ongoing transaction blocks a new one even if it runs on
        // a different accessory, before connection or binding is looked at.
        if (isAnyTransactionOngoing()) {
            return false; //only one transaction at a time
        }

        if (!isConnected(accessory)) {
            return false;
        }

        if (isAccessoryUsedForTransaction(accessory)) {
            return false;
        }

        return true;
    }

    public boolean isOngoing(Transaction transaction) {
        return mOngoingTransactions.contains(transaction);
    }

    public boolean isAnyTransactionOngoing() {
        return mOngoingTransactions.size() > 0;
    }

    //usage management
    public void attachWorkflow(WorkflowBase workflowBase, Accessory accessory) {
        internalInitForWorkflowAndAccessory(accessory);
        mAccessoryToWorkflow.get(accessory).add(workflowBase);
    }

    public void detachWorkflow(WorkflowBase workflowBase, Accessory accessory) {
        internalInitForWorkflowAndAccessory(accessory);
        // Detaching from an unknown accessory first creates an empty set for it, so the remove
        // does nothing but the entry stays.
        mAccessoryToWorkflow.get(accessory).remove(workflowBase);
    }

    public boolean isAccessoryInWorkflow(Accessory accessory) {

        final Set<WorkflowBase> workflowBases = mAccessoryToWorkflow.get(accessory);
        return (workflowBases != null && !workflowBases.isEmpty());
    }

    public void attachTransaction(Transaction transaction) {
        // This check looks only at the transaction–accessory map, so a transaction already added
        // through this overload without an accessory is not detected as attached.
        if (isTransactionAttached(transaction)) {
            throw new IllegalArgumentException("This transaction is already attached: " + transaction);
        }

        mOngoingTransactions.add(transaction);
    }

    public void attachTransaction(Transaction transaction, Accessory accessory) {
        // The accessory is checked before the transaction, so when both are already bound the
        // accessory message is the one thrown.
        if (isAccessoryUsedForTransaction(accessory)) {
            throw new IllegalArgumentException("This accessory is already attached: " + accessory);
        } else if (isTransactionAttached(transaction)) {
            throw new IllegalArgumentException("This transaction is already attached: " + transaction);
        }

        mTransactionAccessoryBidiMap.put(transaction, accessory);
        mOngoingTransactions.add(transaction);
    }

    public void detachTransaction(Transaction transaction) {
        mOngoingTransactions.remove(transaction);

        String logMessage = "ongoing transactions count: " + mOngoingTransactions.size();
    }

    public void detachTransaction(Transaction transaction, Accessory accessory) {
        // The binding is removed by transaction key alone; the accessory argument is not read.
        mTransactionAccessoryBidiMap.remove(transaction);
        mOngoingTransactions.remove(transaction);

        String logMessage = "ongoing transactions count: " + mOngoingTransactions.size();
    }

    public boolean isAccessoryUsedForTransaction(Accessory accessory) {
        return mTransactionAccessoryBidiMap.containsValue(accessory);
    }

    public Transaction getTransactionRunningOnAccessory(Accessory accessory) {
        return mTransactionAccessoryBidiMap.getKey(accessory);
    }

    public boolean isTransactionAttached(Transaction transaction) {
        return mTransactionAccessoryBidiMap.containsKey(transaction);
    }

    private void internalInitForWorkflowAndAccessory(Accessory accessory) {
        // Locking on the synchronized map itself makes the containsKey-then-put step atomic
        // against other map calls; without it two threads could each put a fresh set and workflows
        // added to the first would be lost.
        synchronized (mAccessoryToWorkflow) {
            if (!mAccessoryToWorkflow.containsKey(accessory)) {
                // A copy-on-write set lets callers iterate the returned view while other threads
                // attach or detach workflows, without a ConcurrentModificationException.
                mAccessoryToWorkflow.put(accessory, new CopyOnWriteArraySet < WorkflowBase > ());
            }
        }
    }

    public boolean isMetricsSubmissionOngoing() {
        return mMetricsSubmissionOngoing;
    }

    public void setMetricsSubmissionOngoing(boolean metricsSubmissionOngoing) {
        this.mMetricsSubmissionOngoing = metricsSubmissionOngoing;
    }

    public Set<WorkflowBase> getAttachedWorkflows(Accessory accessory) {
        internalInitForWorkflowAndAccessory(accessory);
        // The view is read-only to callers but still shows later attach and detach calls on this
        // accessory.
        return Collections.unmodifiableSet(mAccessoryToWorkflow.get(accessory));
    }
}
