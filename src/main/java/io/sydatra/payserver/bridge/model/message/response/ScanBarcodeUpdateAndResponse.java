/*
 * One barcode-scan report: the SDK scan state and its detail, a set of information strings and the
 * scanned barcode details. It is a plain mutable bean with no toString, so logging it prints only
 * the default class name and hash code.
 */
package io.sydatra.payserver.bridge.model.message.response;

import io.mpos.transactionprovider.BarcodeScanState;
import io.mpos.transactionprovider.BarcodeScanStateDetails;
import io.sydatra.payserver.bridge.model.message.scan.BarcodeDetailsData;

public class ScanBarcodeUpdateAndResponse {

    private BarcodeScanState state;
    private BarcodeScanStateDetails stateDetails;
    /**
     * The array is stored and returned by reference, so a change made through one side shows
     * through the other; it is null until set.
     */
    private String[] information;
    private BarcodeDetailsData barcodeDetails;

    public BarcodeScanState getState() {
        return state;
    }

    public void setState(BarcodeScanState state) {
        this.state = state;
    }

    public BarcodeScanStateDetails getStateDetails() {
        return stateDetails;
    }

    public void setStateDetails(BarcodeScanStateDetails stateDetails) {
        this.stateDetails = stateDetails;
    }

    public String[] getInformation() {
        return information;
    }

    public void setInformation(String[] information) {
        this.information = information;
    }

    public BarcodeDetailsData getBarcodeDetails() {
        return barcodeDetails;
    }

    public void setBarcodeDetails(BarcodeDetailsData barcodeDetails) {
        this.barcodeDetails = barcodeDetails;
    }
}
