/*
 * Fetches one transaction by identifier and mode through the session's default SDK provider and
 * answers asynchronously. Without an initialized default provider, the request fails with a
 * MessageProcessingException before the SDK is called. The SDK reports back through a callback
 * with identifier, transaction and error, and respond turns the transaction and error into one
 * response message. Exceptions thrown synchronously by getTransaction are wrapped in
 * PosExecutionException.
 */
package io.sydatra.payserver.server.processor;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionMode;
import io.sydatra.payserver.bridge.model.message.MasterMessage;
import io.sydatra.payserver.bridge.model.message.MessageType;
import io.sydatra.payserver.bridge.model.message.response.GetTransactionResponse;
import io.sydatra.payserver.server.exception.MessageProcessingException;
import io.sydatra.payserver.server.exception.PosExecutionException;
import io.sydatra.payserver.server.processor.util.DataConverterUtil;
import io.sydatra.payserver.server.processor.util.MessageErrorUtil;
import io.sydatra.payserver.server.processor.util.ResponseMessageCreator;
import io.sydatra.payserver.server.protocol.Responder;
import io.sydatra.payserver.server.service.sdk.SdkProvider;
import io.sydatra.payserver.server.service.utils.Constant;
import io.sydatra.payserver.server.session.SessionData;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetTransactionRequestProcessor implements MessageProcessor {
    private static final Logger logger = LoggerFactory.getLogger(GetTransactionRequestProcessor.class);

    public static MessageType getMessageType() {
        return MessageType.GET_TRANSACTION_REQUEST;
    }


    @Override
    public void processMessage(Responder responder, SessionData sessionData, MasterMessage masterMessage, Map<String, String> resourceParams) throws MessageProcessingException {
        // The lookup sits outside the try, so its MessageProcessingException is not wrapped.
        SdkProvider sdkProvider = sessionData.getSdkProviderRepository().getInitializedDefault().orElseThrow(() -> new MessageProcessingException(masterMessage, Constant.ACCESS_DENIED_MESSAGE, "Are you sure you are logged in?"));
        String transactionIdentifier = masterMessage.getGetTransactionRequest().getTransactionIdentifier();
        TransactionMode transactionMode = masterMessage.getGetTransactionRequest().getMode();

        try {
            // The callback's identifier is ignored. respond runs whenever the SDK invokes the
            // callback, which may be after processMessage has returned.
            sdkProvider.getTransaction(transactionIdentifier, transactionMode, (identifier, transaction, error) -> respond(responder, masterMessage, transaction, error));
        } catch (Exception e) {
            logger.info("Exception while executing getTransaction", e);
            throw new PosExecutionException(masterMessage, e);
        }
    }

    private void respond(Responder responder, MasterMessage originalMessage, Transaction transaction, MposError error) {
        // A null transaction is logged as an error reply.
        logger.info("Responding with status OK, data " + (transaction != null ? "transaction" : "error"));
        MasterMessage message = ResponseMessageCreator.responseFor(originalMessage);
        MessageErrorUtil.addNonNullError(message, error);
        GetTransactionResponse response = new GetTransactionResponse();
        // Converted with true, the same flag the final execute-transaction response uses.
        response.setTransaction(DataConverterUtil.convertTransaction(transaction, true));
        message.setGetTransactionResponse(response);
        responder.sendMessage(message);
    }

}
