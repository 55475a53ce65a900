/*
 * Models one protocol message as an envelope holding routing data (version, type, resource, tag,
 * reference tag, status, error) plus one nullable slot for each request, update, action and
 * response payload kind. Each constructor that takes a builder fixes the type, or copies it from
 * the generic builder, and copies the tag. Some of them also derive the resource path through
 * ResourcePathUtil. Each fills exactly one payload slot and leaves the others null. Bean
 * Validation annotations check the envelope, and @Valid cascades into selected request payloads.
 * The no-argument constructor and the setters let the envelope be filled field by field instead.
 */
package io.sydatra.payserver.bridge.model.message;

import io.mpos.transactions.account.AccountParameters;
import io.mpos.transactions.parameters.TransactionParameters;
import io.sydatra.payserver.bridge.model.message.action.ExecuteTransactionAction;
import io.sydatra.payserver.bridge.model.message.builder.ResourcePathUtil;
import io.sydatra.payserver.bridge.model.message.builder.request.AmendTransactionRequestBuilder;
import io.sydatra.payserver.bridge.model.message.builder.request.ExecuteTransactionRequestBuilder;
import io.sydatra.payserver.bridge.model.message.builder.request.GenericEmptyRequestBuilder;
import io.sydatra.payserver.bridge.model.message.builder.request.GetDevicesRequestBuilder;
import io.sydatra.payserver.bridge.model.message.builder.request.GetTransactionRequestBuilder;
import io.sydatra.payserver.bridge.model.message.builder.request.LoginMerchantRequestBuilder;
import io.sydatra.payserver.bridge.model.message.builder.request.QueryTransactionsRequestBuilder;
import io.sydatra.payserver.bridge.model.message.builder.request.StartScanRequestBuilder;
import io.sydatra.payserver.bridge.model.message.builder.request.SubmitSignatureRequestBuilder;
import io.sydatra.payserver.bridge.model.message.builder.request.SubmitTransactionsBatchRequestBuilder;
import io.sydatra.payserver.bridge.model.message.builder.request.SynchronizeConfigurationRequestBuilder;
import io.sydatra.payserver.bridge.model.message.request.AmendTransactionRequest;
import io.sydatra.payserver.bridge.model.message.request.ExecuteTransactionRequest;
import io.sydatra.payserver.bridge.model.message.request.GenericEmptyRequest;
import io.sydatra.payserver.bridge.model.message.request.GetDevicesRequest;
import io.sydatra.payserver.bridge.model.message.request.GetTransactionRequest;
import io.sydatra.payserver.bridge.model.message.request.LoginMerchantRequest;
import io.sydatra.payserver.bridge.model.message.request.QueryTransactionsRequest;
import io.sydatra.payserver.bridge.model.message.request.ScanBarcodeRequest;
import io.sydatra.payserver.bridge.model.message.request.SubmitSignatureRequest;
import io.sydatra.payserver.bridge.model.message.request.amendtransaction.AmendTransactionRequestParameters;
import io.sydatra.payserver.bridge.model.message.request.executetransaction.ExecuteTransactionRequestAccountParameters;
import io.sydatra.payserver.bridge.model.message.request.executetransaction.ExecuteTransactionRequestParameters;
import io.sydatra.payserver.bridge.model.message.request.executetransaction.ExecuteTransactionRequestProcessParameters;
import io.sydatra.payserver.bridge.model.message.request.querytransactions.QueryTransactionsRequestFilterParameters;
import io.sydatra.payserver.bridge.model.message.response.AbortOperationResponse;
import io.sydatra.payserver.bridge.model.message.response.GeneralProcessTransactionResponse;
import io.sydatra.payserver.bridge.model.message.response.GenericEmptyResponse;
import io.sydatra.payserver.bridge.model.message.response.GetDevicesResponse;
import io.sydatra.payserver.bridge.model.message.response.GetTransactionResponse;
import io.sydatra.payserver.bridge.model.message.response.LoginMerchantResponse;
import io.sydatra.payserver.bridge.model.message.response.MessageError;
import io.sydatra.payserver.bridge.model.message.response.QueryTransactionsResponse;
import io.sydatra.payserver.bridge.model.message.response.ScanBarcodeUpdateAndResponse;
import io.sydatra.payserver.bridge.model.message.response.SubmitTransactionsBatchResponse;
import io.sydatra.payserver.bridge.model.message.response.SynchronizeConfigurationResponse;
import io.sydatra.payserver.bridge.model.message.update.GeneralProcessTransactionUpdate;
import io.sydatra.payserver.bridge.model.validation.Second;
import io.sydatra.payserver.bridge.model.validation.custom.HasFieldsNotBlankForMessageTypes;
import io.sydatra.payserver.bridge.model.validation.custom.MajorVersionMatches;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

/**
 * "Anchor" class for the structured message protocol, with one typed field per message kind.
 */
@HasFieldsNotBlankForMessageTypes(fields = "referenceTag", messageTypes = {
        MessageType.ABORT_OPERATION_REQUEST,
        MessageType.SUBMIT_SIGNATURE_REQUEST,
})
public class MasterMessage {

    // Default protocol version given to every new envelope and the reference for the major-version
    // check. The version field must also match digits-dot-digits, so "1.3" or "2.0" passes the
    // pattern while "1" or "v1.3" fails it. The major-version constraint sits in the Second group,
    // so it is only evaluated when a validator is run with that group.
    public static final String LATEST_VERSION = "1.3";

    /**
     * Version of the protocol
     */
    @Pattern(regexp = "[0-9]+\\.[0-9]+")
    @MajorVersionMatches(version = LATEST_VERSION, groups = Second.class)
    private String version = LATEST_VERSION;

    /**
     * Type of the message
     */
    @NotNull
    private MessageType type;

    /**
     * Resource path the message targets
     */
    private String resource;

    /**
     * Identifier of the message instance to allow asynchronous correspondence
     */
    @NotNull
    private String tag;

    // Identifier of an earlier message this one refers to. The class-level constraint requires it
    // to be non-blank when the type is ABORT_OPERATION_REQUEST or SUBMIT_SIGNATURE_REQUEST; for
    // other types it may stay null.
    private String referenceTag;

    /**
     * Status of the request, update or response
     */
    private MessageStatus status;

    /**
     * Error information (for failed requests or messages with failed status)
     */
    private MessageError error;

    // @Valid makes the validator descend into the login payload's own constraints when this slot
    // is non-null. A null slot is skipped, so messages of other types are not rejected for leaving
    // it empty.
    @Valid
    private LoginMerchantRequest loginMerchantRequest;
    private LoginMerchantResponse loginMerchantResponse;

    // Neither devices slot carries @Valid, so any constraints declared inside these payload types
    // are not checked through this envelope.
    private GetDevicesRequest getDevicesRequest;
    private GetDevicesResponse getDevicesResponse;

    // Abort requests reuse GenericEmptyRequest as their payload; in this class only the
    // generic-builder constructor fills this slot.
    private GenericEmptyRequest abortOperationRequest;
    private AbortOperationResponse abortOperationResponse;

    // Cascaded validation applies to the single-transaction lookup request; the response slot is
    // not cascaded into.
    @Valid
    private GetTransactionRequest getTransactionRequest;
    private GetTransactionResponse getTransactionResponse;

    // The query request is cascaded into, so any constraints on its filter, limit or offset fields
    // apply when the envelope is validated.
    @Valid
    private QueryTransactionsRequest queryTransactionsRequest;
    private QueryTransactionsResponse queryTransactionsResponse;

    // The execute flow has four slots of its own: request, update, action and response. Only the
    // request is cascaded into by validation.
    @Valid
    private ExecuteTransactionRequest executeTransactionRequest;
    private GeneralProcessTransactionUpdate executeTransactionUpdate;
    private ExecuteTransactionAction executeTransactionAction;
    private GeneralProcessTransactionResponse executeTransactionResponse;

    // Amend shares the update and response payload types with execute, so code reading these slots
    // must choose the field by message type, not by payload class.
    @Valid
    private AmendTransactionRequest amendTransactionRequest;
    private GeneralProcessTransactionUpdate amendTransactionUpdate;
    private GeneralProcessTransactionResponse amendTransactionResponse;

    // The submit-signature payload is cascaded into. Its envelope also needs a non-blank reference
    // tag under the class-level rule.
    @Valid
    private SubmitSignatureRequest submitSignatureRequest;
    private GenericEmptyResponse submitSignatureResponse;

    // The synchronization request slot lacks @Valid, unlike the batch and delete request slots
    // below, which use the same GenericEmptyRequest type.
    private GenericEmptyRequest synchronizeConfigurationRequest;
    private SynchronizeConfigurationResponse synchronizeConfigurationResponse;

    // @Valid on a GenericEmptyRequest slot only has an effect if that type declares constraints of
    // its own.
    @Valid
    private GenericEmptyRequest submitTransactionsBatchRequest;
    private SubmitTransactionsBatchResponse submitTransactionsBatchResponse;

    @Valid
    private GenericEmptyRequest deleteConfigurationRequest;
    private GenericEmptyResponse deleteConfigurationResponse;

    @Valid
    private GenericEmptyRequest deleteTransactionsRequest;
    private GenericEmptyResponse deleteTransactionsResponse;

    // The scan request is not cascaded into, so its start-scan parameters are not checked by this
    // envelope's validation.
    private ScanBarcodeRequest scanBarcodeRequest;
    // Scan updates and the final scan response share one payload type, so only the slot that is
    // filled tells them apart.
    private ScanBarcodeUpdateAndResponse scanBarcodeUpdate;
    private ScanBarcodeUpdateAndResponse scanBarcodeResponse;

    // Leaves every field null except version, which starts at LATEST_VERSION. Type and tag must be
    // set before the @NotNull constraints pass.
    public MasterMessage() {
    }

    // Takes the type from the builder instead of fixing it, and copies the tag and reference tag
    // from the builder as well. Whatever that type is, the payload placed is a new
    // GenericEmptyRequest in the abortOperationRequest slot.
    public MasterMessage(GenericEmptyRequestBuilder genericEmptyRequestBuilder) {
        type = genericEmptyRequestBuilder.getType();
        tag = genericEmptyRequestBuilder.getTag();
        referenceTag = genericEmptyRequestBuilder.getReferenceTag();
        // ResourcePathUtil derives the target path from the builder. The login, amend, get, query,
        // devices, sync and batch constructors leave resource null.
        resource = ResourcePathUtil.buildResourcePath(genericEmptyRequestBuilder);
        this.abortOperationRequest = new GenericEmptyRequest();
    }

    // Login messages get no reference tag or resource. Only the type, the tag, and the provider
    // mode, merchant identifier and merchant secret copied from the builder are set.
    public MasterMessage(LoginMerchantRequestBuilder loginMerchantRequestBuilder) {
        type = MessageType.LOGIN_MERCHANT_REQUEST;
        tag = loginMerchantRequestBuilder.getTag();

        loginMerchantRequest = new LoginMerchantRequest();
        loginMerchantRequest.setProviderMode(loginMerchantRequestBuilder.getProviderMode());
        loginMerchantRequest.setMerchantIdentifier(loginMerchantRequestBuilder.getMerchantIdentifier());
        loginMerchantRequest.setMerchantSecret(loginMerchantRequestBuilder.getMerchantSecret());
    }

    // Sets the type, tag, reference tag and resource, then copies each optional builder part only
    // when it is present, so absent parts stay null on the request.
    public MasterMessage(ExecuteTransactionRequestBuilder executeTransactionRequestBuilder) {
        type = MessageType.EXECUTE_TRANSACTION_REQUEST;
        tag = executeTransactionRequestBuilder.getTag();
        // Read from the builder's getReferencedTag, whose name differs from the getReferenceTag
        // used by the generic and signature builders.
        referenceTag = executeTransactionRequestBuilder.getReferencedTag();
        resource = ResourcePathUtil.buildResourcePath(executeTransactionRequestBuilder);
        executeTransactionRequest = new ExecuteTransactionRequest();
        // A session identifier wins over transaction parameters. With a session id and parameters
        // both present, the request gets only the session identifier. With the session id null and
        // parameters present, it gets the converted parameters. With both null, it gets neither.
        if (executeTransactionRequestBuilder.getSessionIdentifier() != null) {
            executeTransactionRequest.setSessionIdentifier(executeTransactionRequestBuilder.getSessionIdentifier());
        } else if (executeTransactionRequestBuilder.getTransactionParameters() != null) {
            setTransactionParametersOnExecuteRequest(executeTransactionRequestBuilder);
        }
        // Account parameters are independent of the session-or-parameters choice and are converted
        // whenever they are present.
        if (executeTransactionRequestBuilder.getAccountParameters() != null) {
            setAccountParametersOnExecuteRequest(executeTransactionRequestBuilder);
        }
        // Built from both the process parameters and the builder's transaction parameters. The
        // transaction parameters are passed even when the session branch above kept them off the
        // request, and they may be null.
        if (executeTransactionRequestBuilder.getProcessParameters() != null) {
            executeTransactionRequest.setProcessParameters(new ExecuteTransactionRequestProcessParameters(executeTransactionRequestBuilder.getProcessParameters(), executeTransactionRequestBuilder.getTransactionParameters()));
        }
        // Mode is only copied when non-null; otherwise the request keeps whatever mode a new
        // ExecuteTransactionRequest holds.
        if (executeTransactionRequestBuilder.getTransactionMode() != null) {
            executeTransactionRequest.setMode(executeTransactionRequestBuilder.getTransactionMode());
        }
    }

    // Sets no reference tag or resource. Unlike execute, it wraps the transaction parameters and
    // copies the mode without null checks, so a null mode is stored as null.
    public MasterMessage(AmendTransactionRequestBuilder amendTransactionRequestBuilder) {
        type = MessageType.AMEND_TRANSACTION_REQUEST;
        tag = amendTransactionRequestBuilder.getTag();
        amendTransactionRequest = new AmendTransactionRequest();

        // The wrapper is constructed even when the builder returns null transaction parameters;
        // how it treats null is up to AmendTransactionRequestParameters.
        amendTransactionRequest.setTransactionParameters(new AmendTransactionRequestParameters(amendTransactionRequestBuilder.getTransactionParameters()));
        amendTransactionRequest.setMode(amendTransactionRequestBuilder.getTransactionMode());
    }

    // Copies the transaction identifier and mode as given, null included. Any constraints on
    // GetTransactionRequest apply through the @Valid on its field.
    public MasterMessage(GetTransactionRequestBuilder getTransactionRequestBuilder) {
        type = MessageType.GET_TRANSACTION_REQUEST;
        tag = getTransactionRequestBuilder.getTag();
        getTransactionRequest = new GetTransactionRequest();
        getTransactionRequest.setTransactionIdentifier(getTransactionRequestBuilder.getTransactionIdentifier());
        getTransactionRequest.setMode(getTransactionRequestBuilder.getTransactionMode());
    }

    // Always wraps the builder's filter parameters in a new
    // QueryTransactionsRequestFilterParameters. It then copies includeReceipts, limit, offset and
    // mode unchanged, so a limit of 20 and an offset of 40 arrive as 20 and 40.
    public MasterMessage(QueryTransactionsRequestBuilder queryTransactionsRequestBuilder) {
        type = MessageType.QUERY_TRANSACTIONS_REQUEST;
        tag = queryTransactionsRequestBuilder.getTag();
        queryTransactionsRequest = new QueryTransactionsRequest();
        queryTransactionsRequest.setFilterParameters(new QueryTransactionsRequestFilterParameters(queryTransactionsRequestBuilder.getFilterParameters()));
        queryTransactionsRequest.setIncludeReceipts(queryTransactionsRequestBuilder.getIncludeReceipts());
        queryTransactionsRequest.setLimit(queryTransactionsRequestBuilder.getLimit());
        queryTransactionsRequest.setOffset(queryTransactionsRequestBuilder.getOffset());
        queryTransactionsRequest.setMode(queryTransactionsRequestBuilder.getTransactionMode());
    }

    // Device listing copies no data from the builder beyond the tag; an empty GetDevicesRequest
    // fills the slot.
    public MasterMessage(GetDevicesRequestBuilder getDevicesRequestBuilder) {
        type = MessageType.GET_DEVICES_REQUEST;
        tag = getDevicesRequestBuilder.getTag();

        getDevicesRequest = new GetDevicesRequest();
    }

    // Carries a reference tag, which the class-level rule requires to be non-blank for this type,
    // plus the signature type and data from the builder.
    public MasterMessage(SubmitSignatureRequestBuilder submitSignatureRequestBuilder) {
        type = MessageType.SUBMIT_SIGNATURE_REQUEST;
        tag = submitSignatureRequestBuilder.getTag();
        referenceTag = submitSignatureRequestBuilder.getReferenceTag();


        // Resource is assigned directly rather than derived through ResourcePathUtil, so unlike
        // login or amend messages it is never null for this type.
        resource = "";
        submitSignatureRequest = new SubmitSignatureRequest();
        submitSignatureRequest.setType(submitSignatureRequestBuilder.getType());
        submitSignatureRequest.setData(submitSignatureRequestBuilder.getData());
    }

    // Synchronization sends only the type and tag with an empty payload object; nothing else is
    // read from the builder.
    public MasterMessage(SynchronizeConfigurationRequestBuilder synchronizeConfigurationBuilder) {
        type = MessageType.SYNCHRONIZE_CONFIGURATION_REQUEST;
        tag = synchronizeConfigurationBuilder.getTag();
        synchronizeConfigurationRequest = new GenericEmptyRequest();
    }

    // Batch submission fills its slot with a GenericEmptyRequest; no batch content is copied from
    // the builder.
    public MasterMessage(SubmitTransactionsBatchRequestBuilder submitTransactionsBatchRequestBuilder) {
        type = MessageType.SUBMIT_TRANSACTIONS_BATCH_REQUEST;
        tag = submitTransactionsBatchRequestBuilder.getTag();
        submitTransactionsBatchRequest = new GenericEmptyRequest();
    }

    // The resource comes from the builder via ResourcePathUtil, and the start-scan parameters are
    // passed through as given, without conversion.
    public MasterMessage(StartScanRequestBuilder startScanBuilder) {
        type = MessageType.SCAN_BARCODE_REQUEST;
        tag = startScanBuilder.getTag();
        resource = ResourcePathUtil.buildResourcePath(startScanBuilder);
        scanBarcodeRequest = new ScanBarcodeRequest();
        scanBarcodeRequest.setStartScanParameters(startScanBuilder.getStartScanRequestParameters());
    }

    public String getVersion() {
        return version;
    }

    // Does no checking of its own; the pattern and major-version constraints only take effect when
    // a validator runs on the instance.
    public void setVersion(String version) {
        this.version = version;
    }

    public String getResource() {
        return resource;
    }

    // Overrides any path derived by a constructor; nothing here keeps the resource consistent with
    // the type.
    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getReferenceTag() {
        return referenceTag;
    }

    public void setReferenceTag(String referenceTag) {
        this.referenceTag = referenceTag;
    }

    public MessageType getType() {
        return type;
    }

    // Changing the type neither moves nor clears payload slots, so the type and the filled slot
    // can diverge. The class-level reference-tag rule checks the type as it stands at validation
    // time.
    public void setType(MessageType type) {
        this.type = type;
    }

    public MessageStatus getStatus() {
        return status;
    }

    public void setStatus(MessageStatus status) {
        this.status = status;
    }

    public MessageError getError() {
        return error;
    }

    public void setError(MessageError error) {
        this.error = error;
    }

    public LoginMerchantRequest getLoginMerchantRequest() {
        return loginMerchantRequest;
    }

    // Setting a payload here bypasses the constructors, so the type field must be set separately
    // to match it.
    public void setLoginMerchantRequest(LoginMerchantRequest loginMerchantRequest) {
        this.loginMerchantRequest = loginMerchantRequest;
    }

    public LoginMerchantResponse getLoginMerchantResponse() {
        return loginMerchantResponse;
    }

    public void setLoginMerchantResponse(LoginMerchantResponse loginMerchantResponse) {
        this.loginMerchantResponse = loginMerchantResponse;
    }

    public GetDevicesRequest getGetDevicesRequest() {
        return getDevicesRequest;
    }

    public void setGetDevicesRequest(GetDevicesRequest getDevicesRequest) {
        this.getDevicesRequest = getDevicesRequest;
    }

    public GetDevicesResponse getGetDevicesResponse() {
        return getDevicesResponse;
    }

    public void setGetDevicesResponse(GetDevicesResponse getDevicesResponse) {
        this.getDevicesResponse = getDevicesResponse;
    }

    public GenericEmptyRequest getAbortOperationRequest() {
        return abortOperationRequest;
    }

    public void setAbortOperationRequest(GenericEmptyRequest abortOperationRequest) {
        this.abortOperationRequest = abortOperationRequest;
    }

    public AbortOperationResponse getAbortOperationResponse() {
        return abortOperationResponse;
    }

    public void setAbortOperationResponse(AbortOperationResponse abortOperationResponse) {
        this.abortOperationResponse = abortOperationResponse;
    }

    public GetTransactionRequest getGetTransactionRequest() {
        return getTransactionRequest;
    }

    public void setGetTransactionRequest(GetTransactionRequest getTransactionRequest) {
        this.getTransactionRequest = getTransactionRequest;
    }

    public GetTransactionResponse getGetTransactionResponse() {
        return getTransactionResponse;
    }

    public void setGetTransactionResponse(GetTransactionResponse getTransactionResponse) {
        this.getTransactionResponse = getTransactionResponse;
    }

    public QueryTransactionsRequest getQueryTransactionsRequest() {
        return queryTransactionsRequest;
    }

    public void setQueryTransactionsRequest(QueryTransactionsRequest queryTransactionsRequest) {
        this.queryTransactionsRequest = queryTransactionsRequest;
    }

    public QueryTransactionsResponse getQueryTransactionsResponse() {
        return queryTransactionsResponse;
    }

    public void setQueryTransactionsResponse(QueryTransactionsResponse queryTransactionsResponse) {
        this.queryTransactionsResponse = queryTransactionsResponse;
    }

    public ExecuteTransactionRequest getExecuteTransactionRequest() {
        return executeTransactionRequest;
    }

    public void setExecuteTransactionRequest(ExecuteTransactionRequest executeTransactionRequest) {
        this.executeTransactionRequest = executeTransactionRequest;
    }

    public GeneralProcessTransactionUpdate getExecuteTransactionUpdate() {
        return executeTransactionUpdate;
    }

    public void setExecuteTransactionUpdate(GeneralProcessTransactionUpdate executeTransactionUpdate) {
        this.executeTransactionUpdate = executeTransactionUpdate;
    }

    public ExecuteTransactionAction getExecuteTransactionAction() {
        return executeTransactionAction;
    }

    public void setExecuteTransactionAction(ExecuteTransactionAction executeTransactionAction) {
        this.executeTransactionAction = executeTransactionAction;
    }

    public GeneralProcessTransactionResponse getExecuteTransactionResponse() {
        return executeTransactionResponse;
    }

    public void setExecuteTransactionResponse(GeneralProcessTransactionResponse executeTransactionResponse) {
        this.executeTransactionResponse = executeTransactionResponse;
    }

    public AmendTransactionRequest getAmendTransactionRequest() {
        return amendTransactionRequest;
    }

    public void setAmendTransactionRequest(AmendTransactionRequest amendTransactionRequest) {
        this.amendTransactionRequest = amendTransactionRequest;
    }

    public GeneralProcessTransactionUpdate getAmendTransactionUpdate() {
        return amendTransactionUpdate;
    }

    public void setAmendTransactionUpdate(GeneralProcessTransactionUpdate amendTransactionUpdate) {
        this.amendTransactionUpdate = amendTransactionUpdate;
    }

    public GeneralProcessTransactionResponse getAmendTransactionResponse() {
        return amendTransactionResponse;
    }

    public void setAmendTransactionResponse(GeneralProcessTransactionResponse amendTransactionResponse) {
        this.amendTransactionResponse = amendTransactionResponse;
    }

    public SubmitSignatureRequest getSubmitSignatureRequest() {
        return submitSignatureRequest;
    }

    public void setSubmitSignatureRequest(SubmitSignatureRequest submitSignatureRequest) {
        this.submitSignatureRequest = submitSignatureRequest;
    }

    public GenericEmptyResponse getSubmitSignatureResponse() {
        return submitSignatureResponse;
    }

    public void setSubmitSignatureResponse(GenericEmptyResponse submitSignatureResponse) {
        this.submitSignatureResponse = submitSignatureResponse;
    }

    public GenericEmptyRequest getSynchronizeConfigurationRequest() {
        return synchronizeConfigurationRequest;
    }

    public void setSynchronizeConfigurationRequest(GenericEmptyRequest synchronizeConfigurationRequest) {
        this.synchronizeConfigurationRequest = synchronizeConfigurationRequest;
    }

    public SynchronizeConfigurationResponse getSynchronizeConfigurationResponse() {
        return synchronizeConfigurationResponse;
    }

    public void setSynchronizeConfigurationResponse(SynchronizeConfigurationResponse synchronizeConfigurationResponse) {
        this.synchronizeConfigurationResponse = synchronizeConfigurationResponse;
    }

    public GenericEmptyRequest getSubmitTransactionsBatchRequest() {
        return submitTransactionsBatchRequest;
    }

    public void setSubmitTransactionsBatchRequest(GenericEmptyRequest submitTransactionsBatchRequest) {
        this.submitTransactionsBatchRequest = submitTransactionsBatchRequest;
    }

    public SubmitTransactionsBatchResponse getSubmitTransactionsBatchResponse() {
        return submitTransactionsBatchResponse;
    }

    public void setSubmitTransactionsBatchResponse(SubmitTransactionsBatchResponse submitTransactionsBatchResponse) {
        this.submitTransactionsBatchResponse = submitTransactionsBatchResponse;
    }

    public ScanBarcodeRequest getScanBarcodeRequest() {
        return scanBarcodeRequest;
    }

    public void setScanBarcodeRequest(ScanBarcodeRequest scanBarcodeRequest) {
        this.scanBarcodeRequest = scanBarcodeRequest;
    }

    public ScanBarcodeUpdateAndResponse getScanBarcodeUpdate() {
        return scanBarcodeUpdate;
    }

    public void setScanBarcodeUpdate(ScanBarcodeUpdateAndResponse scanBarcodeUpdate) {
        this.scanBarcodeUpdate = scanBarcodeUpdate;
    }

    public ScanBarcodeUpdateAndResponse getScanBarcodeResponse() {
        return scanBarcodeResponse;
    }

    public void setScanBarcodeResponse(ScanBarcodeUpdateAndResponse scanBarcodeResponse) {
        this.scanBarcodeResponse = scanBarcodeResponse;
    }

    // No constructor in this class fills the delete slots, so they are only populated through
    // these setters.
    public GenericEmptyRequest getDeleteConfigurationRequest() {
        return deleteConfigurationRequest;
    }

    public void setDeleteConfigurationRequest(GenericEmptyRequest deleteConfigurationRequest) {
        this.deleteConfigurationRequest = deleteConfigurationRequest;
    }

    public GenericEmptyResponse getDeleteConfigurationResponse() {
        return deleteConfigurationResponse;
    }

    public void setDeleteConfigurationResponse(GenericEmptyResponse deleteConfigurationResponse) {
        this.deleteConfigurationResponse = deleteConfigurationResponse;
    }

    public GenericEmptyRequest getDeleteTransactionsRequest() {
        return deleteTransactionsRequest;
    }

    public void setDeleteTransactionsRequest(GenericEmptyRequest deleteTransactionsRequest) {
        this.deleteTransactionsRequest = deleteTransactionsRequest;
    }

    public GenericEmptyResponse getDeleteTransactionsResponse() {
        return deleteTransactionsResponse;
    }

    public void setDeleteTransactionsResponse(GenericEmptyResponse deleteTransactionsResponse) {
        this.deleteTransactionsResponse = deleteTransactionsResponse;
    }

    @Override
    public String toString() {
        // Lists every envelope field and payload slot, null ones included, using each payload's
        // own toString for nested content.
        return "MasterMessage{" +
                "version='" + version + '\'' +
                ", type=" + type +
                ", resource='" + resource + '\'' +
                ", tag='" + tag + '\'' +
                ", referenceTag='" + referenceTag + '\'' +
                ", status=" + status +
                ", error=" + error +
                ", loginMerchantRequest=" + loginMerchantRequest +
                ", loginMerchantResponse=" + loginMerchantResponse +
                ", getDevicesRequest=" + getDevicesRequest +
                ", getDevicesResponse=" + getDevicesResponse +
                ", abortOperationRequest=" + abortOperationRequest +
                ", abortOperationResponse=" + abortOperationResponse +
                ", getTransactionRequest=" + getTransactionRequest +
                ", getTransactionResponse=" + getTransactionResponse +
                ", queryTransactionsRequest=" + queryTransactionsRequest +
                ", queryTransactionsResponse=" + queryTransactionsResponse +
                ", executeTransactionRequest=" + executeTransactionRequest +
                ", executeTransactionUpdate=" + executeTransactionUpdate +
                ", executeTransactionAction=" + executeTransactionAction +
                ", executeTransactionResponse=" + executeTransactionResponse +
                ", amendTransactionRequest=" + amendTransactionRequest +
                ", amendTransactionUpdate=" + amendTransactionUpdate +
                ", amendTransactionResponse=" + amendTransactionResponse +
                ", submitSignatureRequest=" + submitSignatureRequest +
                ", submitSignatureResponse=" + submitSignatureResponse +
                ", synchronizeConfigurationRequest=" + synchronizeConfigurationRequest +
                ", synchronizeConfigurationResponse=" + synchronizeConfigurationResponse +
                ", submitTransactionsBatchRequest=" + submitTransactionsBatchRequest +
                ", submitTransactionsBatchResponse=" + submitTransactionsBatchResponse +
                ", deleteConfigurationRequest=" + deleteConfigurationRequest +
                ", deleteConfigurationResponse=" + deleteConfigurationResponse +
                ", deleteTransactionsRequest=" + deleteTransactionsRequest +
                ", deleteTransactionsResponse=" + deleteTransactionsResponse +
                ", scanBarcodeRequest=" + scanBarcodeRequest +
                ", scanBarcodeUpdate=" + scanBarcodeUpdate +
                ", scanBarcodeResponse=" + scanBarcodeResponse +
                '}';
    }

    // Converts the SDK AccountParameters through the static factory and stores them on the
    // request. It is called only after the constructor has checked the builder value is non-null,
    // and it relies on executeTransactionRequest having been created first.
    private void setAccountParametersOnExecuteRequest(ExecuteTransactionRequestBuilder executeTransactionRequestBuilder) {
        AccountParameters sdkAccountParameters = executeTransactionRequestBuilder.getAccountParameters();
        ExecuteTransactionRequestAccountParameters accountRequestParameters = ExecuteTransactionRequestAccountParameters.createExecuteTransactionAccountRequestParameters(sdkAccountParameters);
        executeTransactionRequest.setAccountParameters(accountRequestParameters);
    }

    // Converts the SDK TransactionParameters through the static factory. It is reached only when
    // no session identifier is given and the parameters are non-null, and like the account helper
    // it needs executeTransactionRequest to exist already.
    private void setTransactionParametersOnExecuteRequest(ExecuteTransactionRequestBuilder executeTransactionRequestBuilder) {
        TransactionParameters transactionParameters = executeTransactionRequestBuilder.getTransactionParameters();
        ExecuteTransactionRequestParameters requestParameters = ExecuteTransactionRequestParameters.createExecuteTransactionRequestParametersFromTransactionParameters(transactionParameters);
        executeTransactionRequest.setTransactionParameters(requestParameters);
    }
}
