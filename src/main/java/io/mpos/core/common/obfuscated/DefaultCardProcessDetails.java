/*
 * Holds the mutable result of a card process: its overall state, sub-state, error and display
 * information lines. Each setter replaces one field with no checks, and nothing here ties the
 * state to the sub-state, so they stay consistent only if callers update both. The generic
 * getState and getStateDetails return the same values as the typed getters.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.transactionprovider.CardProcessDetails;
import io.mpos.transactionprovider.CardProcessDetailsState;
import io.mpos.transactionprovider.CardProcessDetailsStateDetails;

import java.util.Arrays;

/**
 * Mutable state of a card process. It starts as CREATED / INITIALIZED with no error and no
 * information.
 */
public class DefaultCardProcessDetails implements CardProcessDetails {

    private CardProcessDetailsState processState;
    private CardProcessDetailsStateDetails processDetails;
    private MposError error;
    private String[] information;

    public DefaultCardProcessDetails() {
        this.processState = CardProcessDetailsState.CREATED;
        this.processDetails = CardProcessDetailsStateDetails.INITIALIZED;
        this.error = null;
        this.information = null;
    }

    /**
     * Copies field by field. The information array reference is shared with the source, not
     * cloned.
     */
    public DefaultCardProcessDetails(DefaultCardProcessDetails other) {
        this.processState = other.getProcessState();
        this.processDetails = other.getProcessDetails();
        this.error = other.getError();
        this.information = other.getInformation();
    }

    public void setProcessState(CardProcessDetailsState processState) {
        this.processState = processState;
    }

    public void setProcessDetails(CardProcessDetailsStateDetails processDetails) {
        this.processDetails = processDetails;
    }

    /**
     * The error is stored on its own; setting it does not change processState to FAILED.
     */
    public void setError(MposError error) {
        this.error = error;
    }

    /**
     * Stores the caller's array as is, so later changes to its elements show through
     * getInformation and through copies.
     */
    public void setInformation(String[] information) {
        this.information = information;
    }

    public CardProcessDetailsState getProcessState() {
        return this.processState;
    }

    public CardProcessDetailsStateDetails getProcessDetails() {
        return this.processDetails;
    }

    @Override
    public String[] getInformation() {
        // Returns the stored array itself, not a copy, so changing its elements changes this
        // object's information too.
        return this.information;
    }

    @Override
    public MposError getError() {
        return this.error;
    }

    @Override
    public String toString() {
        // Arrays.toString prints a null information array as "null" instead of throwing.
        return "DefaultCardProcessDetails{" +
                "mState=" + processState +
                ", mStateDetails=" + processDetails +
                ", mError=" + error +
                ", mInformation=" + Arrays.toString(information) +
                '}';
    }

    /**
     * Exposes the typed sub-state through a generic Enum accessor.
     */
    public Enum getStateDetails() {
        return getProcessDetails();
    }

    public Enum getState() {
        return getProcessState();
    }
}
