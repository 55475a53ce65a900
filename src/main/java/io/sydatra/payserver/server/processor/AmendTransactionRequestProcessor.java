/*
 * Runs an amend-transaction request through the session's initialized default SDK provider and
 * streams the outcome back. Each status change from the SDK becomes an update message, and
 * completion becomes a final response. The listener callbacks capture the responder and the
 * request, so every outgoing message is built from the original request. If no initialized
 * provider exists, the request fails with an access-denied MessageProcessingException. Any
 * exception thrown while starting the amend is wrapped in a PosExecutionException that carries the
 * request.
 */
package io.sydatra.payserver.server.processor;

import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.parameters.TransactionParameters;
import io.sydatra.payserver.bridge.model.message.MasterMessage;
import io.sydatra.payserver.bridge.model.message.MessageType;
import io.sydatra.payserver.bridge.model.message.request.AmendTransactionRequest;
import io.sydatra.payserver.bridge.model.message.response.GeneralProcessTransactionResponse;
import io.sydatra.payserver.bridge.model.message.update.GeneralProcessTransactionUpdate;
import io.sydatra.payserver.server.exception.MessageProcessingException;
import io.sydatra.payserver.server.exception.PosExecutionException;
import io.sydatra.payserver.server.processor.util.DataConverterUtil;
import io.sydatra.payserver.server.processor.util.MessageErrorUtil;
import io.sydatra.payserver.server.processor.util.ResponseMessageCreator;
import io.sydatra.payserver.server.protocol.Responder;
import io.sydatra.payserver.server.service.sdk.SdkProvider;
import io.sydatra.payserver.server.service.sdk.listener.GeneralProcessTransactionListener;
import io.sydatra.payserver.server.service.utils.Constant;
import io.sydatra.payserver.server.session.SessionData;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Takes the {@link AmendTransactionRequest} and executes it using the SDK implementation.
 * Updates and/or responses are send using the {@link Responder} interface.
 */
public class AmendTransactionRequestProcessor implements MessageProcessor {
    private static final Logger logger = LoggerFactory.getLogger(AmendTransactionRequestProcessor.class);

    /**
     * @return the type of message this processor can handle
     */
    public static MessageType getMessageType() {
        return MessageType.AMEND_TRANSACTION_REQUEST;
    }

    @Override
    public void processMessage(final Responder responder, SessionData sessionData, final MasterMessage masterMessage, final Map<String, String> resourceParams) throws MessageProcessingException {
        AmendTransactionRequest request = masterMessage.getAmendTransactionRequest();

        // orElseThrow runs before any SDK call, so without an initialized default provider nothing
        // is started and only the access-denied error is raised.
        SdkProvider sdkProvider = sessionData.getSdkProviderRepository().getInitializedDefault()
                .orElseThrow(() -> new MessageProcessingException(masterMessage, Constant.ACCESS_DENIED_MESSAGE, Constant.ACCESS_DENIED_DEVELOPER_INFO));

        TransactionMode transactionMode = request.getMode();
        // This conversion runs outside the try block, so an exception here propagates as is
        // instead of being wrapped in a PosExecutionException.
        TransactionParameters transactionParameters = request.getTransactionParameters().asSdkTransactionParameters();

        // Only exceptions thrown synchronously by amendTransaction are caught. Errors that the SDK
        // reports later through the listener reach the client in the final response instead.
        try {
            sdkProvider.amendTransaction(transactionMode, transactionParameters, new GeneralProcessTransactionListener() {
                @Override
                public void onStatusChanged(Transaction transaction, TransactionProcessDetails transactionProcessDetails, boolean abortable) {
                    update(responder, masterMessage, transaction, transactionProcessDetails, abortable);
                }

                @Override
                public void onCompleted(Transaction transaction, TransactionProcessDetails transactionProcessDetails) {
                    respond(responder, masterMessage, transaction,transactionProcessDetails);
                }
            });
        } catch (Exception e) {
            logger.info("Exception while executing amendTransaction", e);
            throw new PosExecutionException(masterMessage, e);
        }
    }

    /**
     * Builds one update per status change by copying the state, state details, information and
     * abortable flag. Unlike the final response, it converts the transaction with the flag set to
     * false.
     */
    private void update(Responder responder, MasterMessage originalMessage, Transaction transaction, TransactionProcessDetails transactionProcessDetails, boolean abortable) {
        logger.info("Responding with update");

        MasterMessage message = ResponseMessageCreator.updateFor(originalMessage);

        GeneralProcessTransactionUpdate update = new GeneralProcessTransactionUpdate();
        update.setState(transactionProcessDetails.getState());
        update.setStateDetails(transactionProcessDetails.getStateDetails());
        update.setInformation(transactionProcessDetails.getInformation());
        update.setAbortable(abortable);
        update.setTransaction(DataConverterUtil.convertTransaction(transaction, false));

        message.setAmendTransactionUpdate(update);

        responder.sendMessage(message);
    }

    private void respond(Responder responder, MasterMessage originalMessage, Transaction transaction, TransactionProcessDetails transactionProcessDetails) {
        logger.info("Responding with response " + transactionProcessDetails.getState());

        MasterMessage message = ResponseMessageCreator.responseFor(originalMessage);
        // Attaches the error from the completion details. Unlike the delete processors, this code
        // makes no null check first, so null handling rests with addNonNullError.
        MessageErrorUtil.addNonNullError(message, transactionProcessDetails.getError());

        GeneralProcessTransactionResponse response = new GeneralProcessTransactionResponse();
        response.setState(transactionProcessDetails.getState());
        response.setStateDetails(transactionProcessDetails.getStateDetails());
        response.setInformation(transactionProcessDetails.getInformation());
        // Both the raw SDK transaction and its converted form are set on the response.
        response.setCurrentTransaction(transaction);
        response.setTransaction(DataConverterUtil.convertTransaction(transaction, true));

        message.setAmendTransactionResponse(response);

        responder.sendMessage(message);
    }
}
