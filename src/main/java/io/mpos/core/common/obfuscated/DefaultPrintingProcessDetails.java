/*
 * Mutable status holder for a printing process. The detailed state is fixed at construction, while
 * state, error and information lines are set later through setters. getState and getStateDetails
 * return the same values as plain enums for generic callers.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.helper.Helper;
import io.mpos.transactionprovider.PrintingProcessDetails;
import io.mpos.transactionprovider.PrintingProcessDetailsState;
import io.mpos.transactionprovider.PrintingProcessDetailsStateDetails;

import java.util.Arrays;

public class DefaultPrintingProcessDetails implements PrintingProcessDetails {

    /**
     * Package-private, so code in the same package can also set these without the setters.
     */
    PrintingProcessDetailsState processState;
    PrintingProcessDetailsStateDetails processDetails;
    MposError error;
    String[] information;

    public DefaultPrintingProcessDetails(PrintingProcessDetailsStateDetails processDetails) {
        this.processDetails = processDetails;
    }

    public PrintingProcessDetailsState getProcessState() {
        return this.processState;
    }

    public PrintingProcessDetailsStateDetails getProcessDetails() {
        return this.processDetails;
    }

    @Override
    public String[] getInformation() {
        return this.information;
    }

    @Override
    public MposError getError() {
        return this.error;
    }

    public void setProcessState(PrintingProcessDetailsState processState) {
        this.processState = processState;
    }

    public void setError(MposError error) {
        this.error = error;
    }

    public void setInformation(String[] information) {
        // Unlike the other setters, the lines are passed through Helper.ensureStringArrayWithSize
        // with size 2 before they are stored.
        this.information = Helper.ensureStringArrayWithSize(information, 2);
    }

    @Override
    public String toString() {
        return "DefaultPrintingProcessDetails{" +
                "mDetails=" + processDetails +
                ", mError=" + error +
                ", mInformation=" + Arrays.toString(information) +
                '}';
    }

    @Override
    public Enum getStateDetails() {
        return getProcessDetails();
    }

    @Override
    public Enum getState() {
        return getProcessState();
    }
}
