/*
 * Adds a customer-signature request to the general transaction callbacks.
 */
package io.sydatra.payserver.server.service.sdk.listener;

public interface ExecuteTransactionListener extends GeneralProcessTransactionListener {

    void onCustomerSignatureRequired();

}
