/*
 * Immutable snapshot of a transaction process status. It holds the state, the detailed state,
 * information lines, contactless indicator information, an optional error and whether an abort is
 * allowed. All four constructors delegate to the full one. That one receives INDICATOR_DISABLED
 * when no transaction information is given and a null error when none is given. Equality and
 * hashing use only state, detail, error and information.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.helper.Helper;
import io.mpos.transactionprovider.TransactionInformation;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;

import java.util.Arrays;

/**
 * Encapsulates the immutable process status details of a TransactionProcess receiving updates concerning the status.
 */
public class DefaultTransactionProcessDetails implements TransactionProcessDetails {

    private final TransactionProcessDetailsState processState;

    private final TransactionProcessDetailsStateDetails processDetails;

    private final MposError error;

    private final String[] information;

    private final TransactionInformation transactionInformation;
    /**
     * Stored as given by the creator; it has no link to the state or detail values.
     */
    private final boolean abortable;

    public DefaultTransactionProcessDetails(TransactionProcessDetailsState details, TransactionProcessDetailsStateDetails detailed, String[] information, TransactionInformation transactionInformation, MposError mposError, boolean abortable) {
        this.processState = details;
        this.processDetails = detailed;
        // The lines pass through Helper.ensureStringArrayWithSize with size 2, as in the printing
        // details.
        this.information = Helper.ensureStringArrayWithSize(information, 2);
        this.transactionInformation = transactionInformation;
        this.error = mposError;
        this.abortable = abortable;
    }

    public DefaultTransactionProcessDetails(TransactionProcessDetailsState details, TransactionProcessDetailsStateDetails detailed, String[] information, TransactionInformation transactionInformation, boolean abortable) {
        this(details, detailed, information, transactionInformation, null, abortable);
    }

    public DefaultTransactionProcessDetails(TransactionProcessDetailsState details, TransactionProcessDetailsStateDetails detailed, String[] information, MposError mposError, boolean abortable) {
        this(details, detailed, information, DefaultTransactionInformation.INDICATOR_DISABLED, mposError, abortable);
    }

    public DefaultTransactionProcessDetails(TransactionProcessDetailsState details, TransactionProcessDetailsStateDetails detailed, String[] information, boolean abortable) {
        this(details, detailed, information, DefaultTransactionInformation.INDICATOR_DISABLED, null, abortable);
    }

    @Override
    public boolean isAbortable() {
        return this.abortable;
    }

    /**
     * Returns the process state.
     *
     * @return the current process state
     */
    public TransactionProcessDetailsState getProcessState() {
        return this.processState;
    }

    /**
     * Returns the detailed process state.
     *
     * @return the detailed process status
     */
    public TransactionProcessDetailsStateDetails getProcessDetails() {
        return this.processDetails;
    }

    /**
     * Returns general information about the process state.
     *
     * @return general information about the process
     */
    @Override
    public String[] getInformation() {
        return this.information;
    }

    /**
     * Returns an error reference in case the process terminated because of an error having occurred
     *
     * @return the encountered error
     */
    @Override
    public MposError getError() {
        return this.error;
    }

    @Override
    public TransactionInformation getTransactionInformation() {
        return this.transactionInformation;
    }

    @Override
    public String toString() {
        return "DefaultTransactionProcessDetails{" +
                "state=" + processState +
                ", details=" + processDetails +
                ", error=" + error +
                ", information=" + Arrays.toString(information) +
                ", contactlessStatus=" + transactionInformation +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DefaultTransactionProcessDetails that = (DefaultTransactionProcessDetails) o;

        if (this.processState != that.processState) {
            return false;
        }
        if (this.processDetails != that.processDetails) {
            return false;
        }
        if (this.error != null ? !this.error.equals(that.error) : that.error != null) {
            return false;
        }
        return Arrays.equals(this.information, that.information);
    }

    @Override
    public int hashCode() {
        int result = this.processState != null ? this.processState.hashCode() : 0;
        result = 31 * result + (this.processDetails != null ? this.processDetails.hashCode() : 0);
        result = 31 * result + (this.error != null ? this.error.hashCode() : 0);
        result = 31 * result + (this.information != null ? Arrays.hashCode(this.information) : 0);
        return result;
    }

    @Override
    public TransactionProcessDetailsStateDetails getStateDetails() {
        return getProcessDetails();
    }

    @Override
    public TransactionProcessDetailsState getState() {
        return getProcessState();
    }
}
