package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.helper.Helper;
import io.mpos.transactionprovider.AccessoryProcessDetails;
import io.mpos.transactionprovider.AccessoryProcessDetailsState;
import io.mpos.transactionprovider.AccessoryProcessDetailsStateDetails;

import java.util.Arrays;

/**
 * DefaultAccessoryProcessDetails provides information about the progress of a payment accessory process.
 * <p>It provides progress information, hints and errors.
 *
 * @see AccessoryProcessDetails
 */
public class DefaultAccessoryProcessDetails implements AccessoryProcessDetails {

    private AccessoryProcessDetailsState state;
    private AccessoryProcessDetailsStateDetails stateDetails;
    private String[] information;
    private MposError error;

    public DefaultAccessoryProcessDetails(AccessoryProcessDetailsState state, AccessoryProcessDetailsStateDetails stateDetails, String[] information, MposError error) {
        super();
        this.state = state;
        this.stateDetails = stateDetails;
        // The stored array is what Helper.ensureStringArrayWithSize returns for size 2. equals and
        // hashCode use that stored array, not the argument.
        this.information = Helper.ensureStringArrayWithSize(information, 2);
        this.error = error;
    }

    /**
     * the typed state of the payment accessory process
     */
    public AccessoryProcessDetailsState getTypedState() {
        return state;
    }

    /**
     * the typed state details of the payment accessory process
     */
    public AccessoryProcessDetailsStateDetails getTypedStateDetails() {
        return stateDetails;
    }

    /**
     * additional information about the current state of the payment accessory process
     */
    @Override
    public String[] getInformation() {
        // Returns the stored array itself, not a copy.
        return information;
    }

    /**
     * the error associated with a failed state of the payment accessory
     */
    @Override
    public MposError getError() {
        return error;
    }

    /**
     * Only objects of exactly the same class can be equal. The information arrays are compared by
     * content, and error is compared null-safely.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        DefaultAccessoryProcessDetails that = (DefaultAccessoryProcessDetails) obj;

        if (state != that.state) return false;
        if (stateDetails != that.stateDetails) return false;
        if (!Arrays.equals(information, that.information)) return false;
        return error != null ? error.equals(that.error) : that.error == null;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal details hash equally. Null state, stateDetails
        // and error each contribute 0.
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
    public Enum getStateDetails() {
        return getTypedStateDetails();
    }

    @Override
    public Enum getState() {
        return this.getTypedState();
    }
}
