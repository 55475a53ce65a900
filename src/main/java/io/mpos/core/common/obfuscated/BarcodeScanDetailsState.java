/*
 * Holds the mutable state of a barcode scan: the detailed state, the display lines and any error.
 * It maps the detailed state to the coarser scan state on request. The copy constructor gives a
 * snapshot for listeners that later setters on the source do not change.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.transactionprovider.BarcodeScanProcessDetails;
import io.mpos.transactionprovider.BarcodeScanState;
import io.mpos.transactionprovider.BarcodeScanStateDetails;

public class BarcodeScanDetailsState implements BarcodeScanProcessDetails {

  private BarcodeScanStateDetails state = BarcodeScanStateDetails.INITIALIZED;
  private String[] information;
  private MposError error;

  public BarcodeScanDetailsState() {
  }

  public BarcodeScanDetailsState(BarcodeScanDetailsState state) {

    this.state = state.getCurrentStateDetails();
    // The information array is cloned, so changes to the source's array entries are not seen in
    // the copy. The error object itself is shared between the two.
    this.information = state.getInformation() != null ? state.getInformation().clone() : null;
    this.error = state.getError();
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
    this.information = information;
  }

  public BarcodeScanState getScanState() {
    return BarcodeScanState.fromDetails(state);
  }

  public BarcodeScanStateDetails getCurrentStateDetails() {
    return state;
  }

  public void setStateDetails(BarcodeScanStateDetails stateDetails) {
    this.state = stateDetails;
  }

  @Override
  public BarcodeScanStateDetails getStateDetails() {
    return getCurrentStateDetails();
  }

  @Override
  public BarcodeScanState getState() {
    return getScanState();
  }
}
