package io.mpos.shared.provider;

import io.mpos.accessories.Accessory;
import io.mpos.core.common.obfuscated.AbstractFragmentWorkflow;
import io.mpos.core.common.obfuscated.BiMap;
import io.mpos.shared.transactions.BaseTransaction;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Tracks connected accessories, ongoing transactions, which transaction is paired with which
 * accessory, and the workflows attached to each accessory. A transaction attached without an
 * accessory appears only in the ongoing set, never in the pairing map.
 */
public class ResourceHandler {

	private static final String TAG = ResourceHandler.class.getSimpleName();

	/**
	 * Connected accessories, kept in a synchronized set.
	 */
	private Set<Accessory> mConnectedAccessories = Collections.synchronizedSet(new HashSet<Accessory>());

	/**
	 * Ongoing transactions.<br>
	 * <br>
	 * <b>No relation between transactions and accessories!</b>
	 */
	private Set<BaseTransaction> mOngoingTransactions = Collections.synchronizedSet(new HashSet<BaseTransaction>());

	/**
	 * Relation between transactions and accessories
	 */
	private BiMap<BaseTransaction, Accessory> mTransactionAccessoryBidiMap = new BiMap<BaseTransaction, Accessory>();

	/**
	 * map from accessory to its attached workflows
	 */
	private Map<Accessory, Set<AbstractFragmentWorkflow>> mAccessoryToWorkflow = Collections.synchronizedMap(new HashMap<Accessory, Set<AbstractFragmentWorkflow>>());

	/**
	 * Flag on whether metrics submission is going on.
	 */
	private boolean mMetricsSubmissionOngoing;

	public void addConnectedAccessory(Accessory accessory) {
		mConnectedAccessories.add(accessory);
	}

	public void removeConnectedAccessory(Accessory accessory) {
		mConnectedAccessories.remove(accessory);
	}

	public boolean isConnected(Accessory accessory) {
		return mConnectedAccessories.contains(accessory);
	}

	/**
	 * Returns true only when no transaction of any kind is ongoing, the accessory is connected,
	 * and no transaction is paired with it. The transaction argument is not read.
	 */
	public boolean canTransaction(BaseTransaction transaction, Accessory accessory) {
		// if we already are running a transaction, we can't do anything
		if (isAnyTransactionOngoing()) {
			return false;
		}

		// if the accessory is not connected, return early because we can't
		// start transacting on it
		if (!isConnected(accessory)) {
			return false;
		}

		// if the accessory already is used, return early
		// because we can't start transacting
		if (isAccessoryUsedForTransaction(accessory)) {
			return false;
		}

		return true;
	}

	public boolean isOngoing(BaseTransaction transaction) {
		return mOngoingTransactions.contains(transaction);
	}

	public boolean isAnyTransactionOngoing() {
		// Counts transactions attached with or without an accessory, so either kind blocks
		// canTransaction for every accessory.
		return mOngoingTransactions.size() > 0;
	}

	public void attachWorkflow(AbstractFragmentWorkflow workflow, Accessory accessory) {
		// Creates the set on first use so the get below never returns null.
		internalInitForWorkflowAndAccessory(accessory);
		mAccessoryToWorkflow.get(accessory).add(workflow);
	}

	public void detachWorkflow(AbstractFragmentWorkflow workflow, Accessory accessory) {
		// Detaching from an accessory with no entry leaves an empty set behind, which
		// isAccessoryInWorkflow still reports as false.
		internalInitForWorkflowAndAccessory(accessory);
		mAccessoryToWorkflow.get(accessory).remove(workflow);
	}

	public boolean isAccessoryInWorkflow(Accessory accessory) {
		Set<AbstractFragmentWorkflow> workflows = mAccessoryToWorkflow.get(accessory);
		// A missing entry and an empty set both mean no workflow is attached.
		return workflows != null && !workflows.isEmpty();
	}

	/**
	 * This method is called to attach using transactions which are not 1:1 attached to a single accessory.
	 */
	public void attachTransaction(BaseTransaction transaction) {
		// This check looks only at accessory pairings; adding a transaction that is already in the
		// ongoing set again has no effect.
		if (isTransactionAttached(transaction)) {
			throw new IllegalArgumentException("This transaction is already attached: " + transaction);
		}
		mOngoingTransactions.add(transaction);
	}

	/**
	 * This method is called to attach using transactions which are connected 1:1 with an accessory.
	 */
	public void attachTransaction(BaseTransaction transaction, Accessory accessory) {
		// The accessory is checked before the transaction, so when both are taken the exception
		// names the accessory. Both checks throw before any state changes.
		if (isAccessoryUsedForTransaction(accessory)) {
			throw new IllegalArgumentException("This accessory is already attached: " + accessory);
		}
		if (isTransactionAttached(transaction)) {
			throw new IllegalArgumentException("This transaction is already attached: " + transaction);
		}

		// Pair first, then mark ongoing; detach removes in the same order.
		mTransactionAccessoryBidiMap.put(transaction, accessory);
		mOngoingTransactions.add(transaction);
	}

	/**
	 * This method is called when a transaction not 1:1 connected to an accessory is finished.
	 */
	public void detachTransaction(BaseTransaction transaction) {
		mOngoingTransactions.remove(transaction);
		String countMessage = "ongoing transactions count: " + mOngoingTransactions.size();
	}

	/**
	 * This method is called when a transaction which is 1:1 connected to an accessory is finished.
	 */
	public void detachTransaction(BaseTransaction transaction, Accessory accessory) {
		// The pairing is found by transaction alone; the accessory argument is not used.
		mTransactionAccessoryBidiMap.removeByKey(transaction);
		mOngoingTransactions.remove(transaction);
		String countMessage = "ongoing transactions count: " + mOngoingTransactions.size();
	}

	public boolean isAccessoryUsedForTransaction(Accessory accessory) {
		return mTransactionAccessoryBidiMap.containsValue(accessory);
	}

	/**
	 * Returns the transaction which is running on the specified accessory.
	 * 
	 * @param accessory
	 * @return null if no transactions on that accessory are ongoing, or the transaction which is ongoing
	 */
	public BaseTransaction getTransactionRunningOnAccessory(Accessory accessory) {
		// Null when no transaction is paired with this accessory.
		return mTransactionAccessoryBidiMap.getKeyByValue(accessory);
	}

	public boolean isTransactionAttached(BaseTransaction transaction) {
		// Only true for transactions attached together with an accessory; the single-argument
		// attach leaves this false.
		return mTransactionAccessoryBidiMap.containsKey(transaction);
	}

	private void internalInitForWorkflowAndAccessory(Accessory accessory) {
		synchronized (mAccessoryToWorkflow) {
			if (!mAccessoryToWorkflow.containsKey(accessory)) {
				// A copy-on-write set lets callers iterate the set from getAttachedWorkflows while
				// workflows are attached or detached.
				mAccessoryToWorkflow.put(accessory, new CopyOnWriteArraySet<AbstractFragmentWorkflow>());
			}
		}
	}

	public boolean isMetricsSubmissionOngoing() {
		return mMetricsSubmissionOngoing;
	}

	public void setMetricsSubmissionOngoing(boolean metricsSubmissionOngoing) {
		this.mMetricsSubmissionOngoing = metricsSubmissionOngoing;
	}

	public Set<AbstractFragmentWorkflow> getAttachedWorkflows(Accessory accessory) {
		internalInitForWorkflowAndAccessory(accessory);
		// Read-only view of the live set, so later attach and detach calls show through it.
		// Creates an empty entry if none exists.
		return Collections.unmodifiableSet(mAccessoryToWorkflow.get(accessory));
	}

}
