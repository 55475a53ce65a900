/*
 * Single callback signalling the end of a disconnect, with an MposError parameter.
 */
package io.sydatra.payserver.server.service.sdk.listener;

import io.mpos.errors.MposError;

public interface DisconnectDeviceListener {
    void onCompleted(MposError error);
}
