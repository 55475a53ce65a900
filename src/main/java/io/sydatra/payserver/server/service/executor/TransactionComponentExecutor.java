package io.sydatra.payserver.server.service.executor;

import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.transactionprovider.processparameters.TransactionProcessParameters;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.parameters.TransactionParameters;
import io.sydatra.payserver.bridge.model.message.request.submitsignature.SignatureType;
import io.sydatra.payserver.server.service.sdk.SdkProvider;
import io.sydatra.payserver.server.service.sdk.listener.ExecuteTransactionListener;

/**
 * Transaction operations on an SDK passed in with every call, so one executor can serve whichever
 * SdkProvider the caller holds. The two executeTransaction overloads differ in how the transaction
 * is described: by an existing session identifier, or by mode and parameters. Signature submission
 * belongs to the same running process and only makes sense while that process is asking for a
 * signature. Abort comes from ComponentExecutor.
 */
public interface TransactionComponentExecutor extends ComponentExecutor {

  /**
   * Starts execute transaction process.
   *
   * @param sessionIdentifier A String that uniquely identifies the generated session.
   * @param accessoryParameters Current {@link AccessoryParameters}
   * @param transactionProcessParameters Current {@link TransactionProcessParameters}
   * @param executeTransactionListener {@link ExecuteTransactionListener} In case of an
   *        unrecoverable error, a {@link io.mpos.errors.MposRuntimeException} is thrown, giving further insight into the cause of the error.
   * @throws io.mpos.errors.MposRuntimeException if SDK is not in a state that allows issuing the command.
   */
  void executeTransaction(SdkProvider sdkProvider, String sessionIdentifier, AccessoryParameters accessoryParameters, TransactionProcessParameters transactionProcessParameters, ExecuteTransactionListener executeTransactionListener);

  /**
   * Starts execute transaction process.
   *
   * @param transactionMode The transaction mode to be used.
   * @param transactionParameters The transaction parameters to be set.
   * @param accessoryParameters Current {@link AccessoryParameters}
   * @param transactionProcessParameters Current {@link TransactionProcessParameters}
   * @param executeTransactionListener {@link ExecuteTransactionListener} In case of an unrecoverable error, a
   * {@link io.mpos.errors.MposRuntimeException} is thrown, giving further insight into the cause of the error.
   * @throws io.mpos.errors.MposRuntimeException if SDK is not in a state that allows issuing the command.
   */
  void executeTransaction(SdkProvider sdkProvider, TransactionMode transactionMode, TransactionParameters transactionParameters, AccessoryParameters accessoryParameters, TransactionProcessParameters transactionProcessParameters, ExecuteTransactionListener executeTransactionListener);

  /**
   * Submits the customer signature to the ongoing execute transaction process. For {@link SignatureType#ON_RECEIPT}
   * signatures the signing on the receipt is acknowledged; otherwise the Base64 encoded signature data is submitted.
   *
   * @param signatureType The kind of signature being submitted.
   * @param signatureData Base64 encoded signature data, required unless the signature is on the receipt.
   */
  void submitSignatureToExecuteTransaction(SdkProvider sdkProvider, SignatureType signatureType, String signatureData);
}
