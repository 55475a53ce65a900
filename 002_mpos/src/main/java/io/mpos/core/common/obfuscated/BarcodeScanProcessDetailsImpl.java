/*
 * Mutable holder for a barcode scan's detailed state, error and information strings, exposed
 * through BarcodeScanProcessDetails. Only the detailed state is stored; the coarse
 * BarcodeScanState is derived from it on each read, so the two always agree.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.transactionprovider.BarcodeScanProcessDetails;
import io.mpos.transactionprovider.BarcodeScanState;
import io.mpos.transactionprovider.BarcodeScanStateDetails;

public class BarcodeScanProcessDetailsImpl implements BarcodeScanProcessDetails {

    private String[] information;
    private MposError error;
    /**
     * Starts at INITIALIZED, so a new object reports a state before any setter is called.
     */
    private BarcodeScanStateDetails stateDetails = BarcodeScanStateDetails.INITIALIZED;

    public BarcodeScanProcessDetailsImpl() {
    }

    /**
     * Copy constructor: clones the information array, so element changes in one object do not show
     * in the other, but shares the same error object; null information stays null.
     */
    public BarcodeScanProcessDetailsImpl(BarcodeScanProcessDetailsImpl other) {
        this.stateDetails = other.getStateDetailsValue();
        this.information = other.getInformation() != null ? other.getInformation().clone() : null;
        this.error = other.getError();
    }

    @Override
    public MposError getError() {
        return error;
    }

    public void setError(MposError error) {
        this.error = error;
    }

    @Override
    public String[] getInformation() {
        return information;
    }

    public void setInformation(String[] information) {
        // Keeps the caller's array itself, so later changes to its elements show through
        // getInformation.
        this.information = information;
    }

    public BarcodeScanState getScanState() {
        return BarcodeScanState.fromDetails(stateDetails);
    }

    public BarcodeScanStateDetails getStateDetailsValue() {
        return stateDetails;
    }

    public void setStateDetails(BarcodeScanStateDetails stateDetails) {
        this.stateDetails = stateDetails;
    }

    @Override
    public Enum getStateDetails() {
        return getStateDetailsValue();
    }

    @Override
    public Enum getState() {
        return getScanState();
    }
}
