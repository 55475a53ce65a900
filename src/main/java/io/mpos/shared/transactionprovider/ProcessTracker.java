/*
 * Records which kinds of process are running. Card, accessory and batch submission processes are
 * on/off flags, while non-card processes are a count so that several can overlap. isOngoing
 * reports whether any of them is active, and reset clears all four back to idle.
 */
package io.mpos.shared.transactionprovider;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ProcessTracker {

    private static final String TAG = ProcessTracker.class.getSimpleName();

    private AtomicBoolean cardProcessOngoing = new AtomicBoolean(false);
    private AtomicBoolean accessoryProcessOngoing = new AtomicBoolean(false);
    /**
     * Each increment must be matched by exactly one decrement. The process counts as ongoing while
     * the value is above 0, so two increments followed by one decrement still read as ongoing.
     */
    private AtomicInteger nonCardProcessOngoingCount = new AtomicInteger(0);
    private AtomicBoolean batchSubmissionProcessOngoing = new AtomicBoolean(false);

    public void setCardProcessOngoing(boolean value) {
        this.cardProcessOngoing.set(value);
    }

    public void setAccessoryProcessOngoing(boolean value) {
        this.accessoryProcessOngoing.set(value);
    }

    public void incrementNonCardProcessOngoing() {
        this.nonCardProcessOngoingCount.incrementAndGet();
    }

    public void decrementNonCardProcessOngoing() {
        this.nonCardProcessOngoingCount.decrementAndGet();
    }

    public boolean isCardProcessOngoing() {
        return cardProcessOngoing.get();
    }

    public boolean isNonCardProcessOngoing() {
        return nonCardProcessOngoingCount.get() > 0;
    }

    public boolean isAccessoryProcessOngoing() {
        return accessoryProcessOngoing.get();
    }

    public boolean isBatchSubmissionProcessOngoing() {
        return batchSubmissionProcessOngoing.get();
    }

    public void setBatchSubmissionProcessOngoing(boolean value) {
        this.batchSubmissionProcessOngoing.set(value);
    }

    /**
     * Reads the four values one after another, so a change made by another thread between the
     * reads is not seen as one consistent snapshot.
     */
    public boolean isOngoing() {
        return cardProcessOngoing.get() || accessoryProcessOngoing.get() || nonCardProcessOngoingCount.get() > 0 || batchSubmissionProcessOngoing.get();
    }

    public void reset() {
        cardProcessOngoing.set(false);
        accessoryProcessOngoing.set(false);
        nonCardProcessOngoingCount.set(0);
        batchSubmissionProcessOngoing.set(false);
    }
}
