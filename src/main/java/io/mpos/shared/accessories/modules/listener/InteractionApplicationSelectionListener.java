/*
 * Receives the result of an application selection interaction. Success and failure both hand back
 * the list of applications offered, success adding the chosen one and failure the error.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.ApplicationInformation;

import java.util.List;

public interface InteractionApplicationSelectionListener {
    void success(Accessory accessory, List<ApplicationInformation> applications, ApplicationInformation selectedApplication);
    void failure(Accessory accessory, List<ApplicationInformation> applications, MposError failureReason);
}
