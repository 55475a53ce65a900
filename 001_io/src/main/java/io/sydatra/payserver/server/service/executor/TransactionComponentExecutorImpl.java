/*
 * Runs payment transactions through an SdkProvider and translates signature submission and abort
 * requests into calls on it, based on whether a transaction is ongoing and waiting for a
 * signature. Both start methods wrap the caller's listener in an inner listener. Status and
 * completion events pass through that wrapper unchanged. A signature request is either forwarded
 * to the caller or answered at once as signed on the receipt, depending on the runtime
 * configuration at that moment.
 */
package io.sydatra.payserver.server.service.executor;

import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.errors.MposRuntimeException;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.processparameters.TransactionProcessParameters;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.parameters.TransactionParameters;
import io.sydatra.payserver.bridge.model.message.request.submitsignature.SignatureType;
import io.sydatra.payserver.bridge.model.server.AbortStatus;
import io.sydatra.payserver.bridge.model.server.ComponentExecutorType;
import io.sydatra.payserver.server.service.sdk.SdkProvider;
import io.sydatra.payserver.server.service.sdk.listener.ExecuteTransactionListener;
import io.sydatra.payserver.server.service.setup.config.model.RuntimeConfiguration;

import java.util.Base64;

import javax.inject.Inject;
import javax.inject.Provider;

public class TransactionComponentExecutorImpl implements TransactionComponentExecutor {

  /**
   * Read through the Provider on each signature event rather than once, so the value current at
   * that moment decides how the signature is handled.
   */
  private Provider<RuntimeConfiguration> runtimeConfigurationProvider;

  @Inject
  public TransactionComponentExecutorImpl(Provider<RuntimeConfiguration> runtimeConfigurationProvider) {
    this.runtimeConfigurationProvider = runtimeConfigurationProvider;
  }

  @Override
  public ComponentExecutorType getType() {
    return ComponentExecutorType.TRANSACTION;
  }

  @Override
  public void executeTransaction(SdkProvider sdkProvider, String sessionIdentifier, AccessoryParameters accessoryParameters, TransactionProcessParameters transactionProcessParameters, ExecuteTransactionListener executeTransactionListener) throws MposRuntimeException {
    // The wrapper is created per call and keeps this sdkProvider, so automatic receipt signatures
    // go to the same SDK that started the transaction.
    sdkProvider.executeTransaction(sessionIdentifier, accessoryParameters, transactionProcessParameters, new InternalExecuteTransactionListener(sdkProvider, executeTransactionListener));
  }

  @Override
  public void executeTransaction(SdkProvider sdkProvider, TransactionMode transactionMode, TransactionParameters transactionParameters, AccessoryParameters accessoryParameters, TransactionProcessParameters transactionProcessParameters, ExecuteTransactionListener executeTransactionListener) throws MposRuntimeException {
    sdkProvider.executeTransaction(transactionMode, transactionParameters, accessoryParameters, transactionProcessParameters, new InternalExecuteTransactionListener(sdkProvider, executeTransactionListener));
  }

  @Override
  public void submitSignatureToExecuteTransaction(SdkProvider sdkProvider, SignatureType signatureType, String signatureData) {
    // Both checks must pass; a transaction that is running but not yet asking for a signature is
    // rejected with IllegalStateException, like no transaction at all.
    if (sdkProvider.isExecuteTransactionProcessOngoing() && sdkProvider.isExecuteTransactionProcessWaitingForSignature()) {
      if (signatureType == SignatureType.ON_RECEIPT) {
        sdkProvider.submitSignatureOnReceiptToExecuteTransaction();
      } else {
        // Only non-receipt signature types need data; for ON_RECEIPT a null signatureData is
        // accepted and ignored.
        if (signatureData == null) {
          throw new IllegalArgumentException("Signature data must not be null for DIGITAL signatures");
        }
        // Basic Base64 decoding, for example "AQID" gives bytes 1, 2, 3; text that is not valid
        // Base64 makes decode throw IllegalArgumentException before anything reaches the SDK.
        byte[] signatureDataBytes = Base64.getDecoder().decode(signatureData);
        sdkProvider.submitSignatureToExecuteTransaction(signatureDataBytes);
      }
    } else {
      throw new IllegalStateException("The current transaction process is not waiting for a signature");
    }
  }

  @Override
  public AbortStatus abortOperation(SdkProvider sdkProvider) {
    // A transaction waiting for a signature is aborted through the signature path and reported OK
    // unconditionally. Otherwise the SDK's boolean result picks OK or CANNOT_BE_ABORTED.
    // NOTHING_TO_ABORT is returned only when no transaction is ongoing.
    if (sdkProvider.isExecuteTransactionProcessOngoing()) {
      if (sdkProvider.isExecuteTransactionProcessWaitingForSignature()) {
        sdkProvider.abortSubmitSignatureToExecuteTransaction();
        return AbortStatus.OK;
      } else {
        if (sdkProvider.abortOngoingExecuteTransactionProcess()) {
          return AbortStatus.OK;
        } else {
          return AbortStatus.CANNOT_BE_ABORTED;
        }
      }
    }
    return AbortStatus.NOTHING_TO_ABORT;
  }

  /**
   * Forwards events to the caller's listener; when signature actions are disabled,
   * a required signature is submitted as signed on the receipt.
   */
  private class InternalExecuteTransactionListener implements ExecuteTransactionListener {

    private SdkProvider sdkProvider;
    /**
     * The caller's listener, which receives status and completion events and, when signature
     * actions are enabled, signature requests.
     */
    private ExecuteTransactionListener originalExecuteTransactionListener;

    public InternalExecuteTransactionListener(SdkProvider sdkProvider, ExecuteTransactionListener originalExecuteTransactionListener) {
      this.sdkProvider = sdkProvider;
      this.originalExecuteTransactionListener = originalExecuteTransactionListener;
    }

    @Override
    public void onCustomerSignatureRequired() {
      // When signature actions are disabled, the caller's listener never sees this event and the
      // SDK continues as if the customer signed the receipt.
      if (runtimeConfigurationProvider.get().getEnableSignatureActions()) {
        originalExecuteTransactionListener.onCustomerSignatureRequired();
      } else {
        sdkProvider.submitSignatureOnReceiptToExecuteTransaction();
      }
    }

    @Override
    public void onStatusChanged(Transaction transaction, TransactionProcessDetails transactionProcessDetails, boolean abortable) {
      // Passed through unchanged, including the abortable flag.
      originalExecuteTransactionListener.onStatusChanged(transaction, transactionProcessDetails, abortable);
    }

    @Override
    public void onCompleted(Transaction transaction, TransactionProcessDetails transactionProcessDetails) {
      originalExecuteTransactionListener.onCompleted(transaction, transactionProcessDetails);
    }
  }
}
