/*
 * Carries the state, detailed state, information strings and error of one accessory process step.
 * ConnectToAccessoryProcess builds a new one in createDetails for each state change and passes it
 * to its listener. The interface getters getState and getStateDetails forward to the typed
 * getters, so both pairs return the same stored values.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.helper.Helper;
import io.mpos.transactionprovider.AccessoryProcessDetails;
import io.mpos.transactionprovider.AccessoryProcessDetailsState;
import io.mpos.transactionprovider.AccessoryProcessDetailsStateDetails;

import java.util.Arrays;

/**
 * Snapshot of an accessory process state. Equality and hashing cover all four fields.
 */
public class DefaultAccessoryProcessDetails implements AccessoryProcessDetails {

    private AccessoryProcessDetailsState state;
    private AccessoryProcessDetailsStateDetails stateDetails;
    private String[] information;
    private MposError error;

    /**
     * No argument is checked. A null state, stateDetails or error is stored as given, and equals,
     * hashCode and toString all accept such nulls.
     */
    public DefaultAccessoryProcessDetails(AccessoryProcessDetailsState state, AccessoryProcessDetailsStateDetails stateDetails, String[] information, MposError error) {
        this.state = state;
        this.stateDetails = stateDetails;
        // The array is stored after Helper.ensureStringArrayWithSize with size 2. equals and
        // hashCode use this stored array.
        this.information = Helper.ensureStringArrayWithSize(information, 2);
        this.error = error;
    }

    public AccessoryProcessDetailsState getTypedState() {
        return state;
    }

    public AccessoryProcessDetailsStateDetails getTypedStateDetails() {
        return stateDetails;
    }

    @Override
    public String[] getInformation() {
        // Returns the stored array itself, not a copy, so a caller that changes its elements also
        // changes what equals and hashCode see.
        return information;
    }

    @Override
    public MposError getError() {
        return error;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Using getClass instead of instanceof means an instance of a subclass never equals a
        // plain DefaultAccessoryProcessDetails.
        if (o == null || getClass() != o.getClass()) return false;

        DefaultAccessoryProcessDetails that = (DefaultAccessoryProcessDetails) o;

        // state and stateDetails are compared with != by identity, not with equals.
        if (state != that.state) return false;
        if (stateDetails != that.stateDetails) return false;
        // Compares element by element. Two null arrays are equal.
        if (!Arrays.equals(information, that.information)) return false;
        // The errors match when both are null or when error.equals accepts the other one.
        return error != null ? error.equals(that.error) : that.error == null;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields as equals with the multiplier 31, so equal objects hash
        // equally. A null field contributes 0.
        int result = state != null ? state.hashCode() : 0;
        result = 31 * result + (stateDetails != null ? stateDetails.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(information);
        result = 31 * result + (error != null ? error.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "DefaultAccessoryProcessDetails{" +
                "state=" + state +
                ", stateDetails=" + stateDetails +
                ", information=" + Arrays.toString(information) +
                ", error=" + error +
                '}';
    }

    @Override
    public AccessoryProcessDetailsStateDetails getStateDetails() {
        return getTypedStateDetails();
    }

    @Override
    public AccessoryProcessDetailsState getState() {
        return getTypedState();
    }
}
