/*
 * Lists the message types and links each request to the replies it can produce: a response type,
 * and for some requests also an update type and an action type, set through overloaded
 * constructors. Reply constants are declared before the requests that name them, because referring
 * to an enum constant before its declaration is an illegal forward reference that does not
 * compile.
 */
package io.sydatra.payserver.bridge.model.message;

/**
 * Contains the exemplary supported message types, which also allows to identify it as a request, a response,
 * or an unknown message
 *
 */
public enum MessageType {

    UNKNOWN_RESPONSE,

    LOGIN_MERCHANT_RESPONSE,
    LOGIN_MERCHANT_REQUEST(LOGIN_MERCHANT_RESPONSE),

    GET_DEVICES_RESPONSE,
    GET_DEVICES_REQUEST(GET_DEVICES_RESPONSE),

    ABORT_OPERATION_RESPONSE,
    ABORT_OPERATION_REQUEST(ABORT_OPERATION_RESPONSE),

    GET_TRANSACTION_RESPONSE,
    GET_TRANSACTION_REQUEST(GET_TRANSACTION_RESPONSE),

    QUERY_TRANSACTIONS_RESPONSE,
    QUERY_TRANSACTIONS_REQUEST(QUERY_TRANSACTIONS_RESPONSE),


    EXECUTE_TRANSACTION_RESPONSE,
    EXECUTE_TRANSACTION_UPDATE,
    EXECUTE_TRANSACTION_ACTION,
    EXECUTE_TRANSACTION_REQUEST(EXECUTE_TRANSACTION_RESPONSE, EXECUTE_TRANSACTION_UPDATE, EXECUTE_TRANSACTION_ACTION),

    AMEND_TRANSACTION_RESPONSE,
    AMEND_TRANSACTION_UPDATE,
    AMEND_TRANSACTION_REQUEST(AMEND_TRANSACTION_RESPONSE, AMEND_TRANSACTION_UPDATE),

    SUBMIT_SIGNATURE_RESPONSE,
    SUBMIT_SIGNATURE_REQUEST(SUBMIT_SIGNATURE_RESPONSE),

    SYNCHRONIZE_CONFIGURATION_RESPONSE,
    SYNCHRONIZE_CONFIGURATION_REQUEST(SYNCHRONIZE_CONFIGURATION_RESPONSE),

    DELETE_CONFIGURATION_RESPONSE,
    DELETE_CONFIGURATION_REQUEST(DELETE_CONFIGURATION_RESPONSE),

    DELETE_TRANSACTIONS_RESPONSE,
    DELETE_TRANSACTIONS_REQUEST(DELETE_TRANSACTIONS_RESPONSE),

    SUBMIT_TRANSACTIONS_BATCH_RESPONSE,
    SUBMIT_TRANSACTIONS_BATCH_REQUEST(SUBMIT_TRANSACTIONS_BATCH_RESPONSE),

    SCAN_BARCODE_RESPONSE,
    SCAN_BARCODE_UPDATE,
    SCAN_BARCODE_REQUEST(SCAN_BARCODE_RESPONSE, SCAN_BARCODE_UPDATE);


    /**
     * These stay null when the constant is itself a reply or was created without that link.
     */
    private MessageType responseType;
    private MessageType updateType;
    private MessageType actionType;

    MessageType() {}

    MessageType(MessageType responseType) {
        this.responseType = responseType;
    }

    MessageType(MessageType responseType, MessageType updateType) {
        this.responseType = responseType;
        this.updateType = updateType;
    }

    MessageType(MessageType responseType, MessageType updateType, MessageType actionType) {
        this.responseType = responseType;
        this.updateType = updateType;
        this.actionType = actionType;
    }

    public MessageType getResponseType() {
        // Replies have no response type of their own, so they fall back to UNKNOWN_RESPONSE; for
        // example, LOGIN_MERCHANT_RESPONSE.getResponseType() gives UNKNOWN_RESPONSE, and this
        // getter never returns null.
        return responseType != null ? responseType : UNKNOWN_RESPONSE;
    }

    public MessageType getUpdateType() {
        // There is no fallback here; only the EXECUTE_TRANSACTION, AMEND_TRANSACTION and
        // SCAN_BARCODE requests return a non-null value.
        return updateType;
    }

    public MessageType getActionType() {
        // Only EXECUTE_TRANSACTION_REQUEST has an action type, and every other constant returns
        // null.
        return actionType;
    }
}
