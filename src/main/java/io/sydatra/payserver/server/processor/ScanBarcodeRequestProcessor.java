/*
 * Starts a barcode scan on the device named by the "deviceId" resource parameter and streams the
 * scan's progress back to the caller. processMessage takes the device's accessory parameters from
 * the DeviceRepository and reads optional start-scan parameters from the request. It then resolves
 * the SDK provider initialized for that same device and starts the scan with a listener. The
 * started process is registered with ProcessService under the request's tag. If starting or
 * registering throws, that tag is unregistered and the exception is rethrown as
 * PosExecutionException. The listener sends an update message for each status change and a final
 * response, with any error, on completion.
 */
package io.sydatra.payserver.server.processor;

import io.mpos.accessories.components.barcode.StartScanParameters;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.transactionprovider.BarcodeScanProcess;
import io.mpos.transactionprovider.BarcodeScanProcessDetails;
import io.sydatra.payserver.bridge.model.message.MasterMessage;
import io.sydatra.payserver.bridge.model.message.MessageType;
import io.sydatra.payserver.bridge.model.message.response.ScanBarcodeUpdateAndResponse;
import io.sydatra.payserver.server.exception.MessageProcessingException;
import io.sydatra.payserver.server.exception.PosExecutionException;
import io.sydatra.payserver.server.processor.util.DataConverterUtil;
import io.sydatra.payserver.server.processor.util.MessageErrorUtil;
import io.sydatra.payserver.server.processor.util.ResponseMessageCreator;
import io.sydatra.payserver.server.protocol.Responder;
import io.sydatra.payserver.server.service.operation.ProcessService;
import io.sydatra.payserver.server.service.operation.scan.SdkScanProcess;
import io.sydatra.payserver.server.service.resource.Device;
import io.sydatra.payserver.server.service.resource.DeviceRepository;
import io.sydatra.payserver.server.service.sdk.SdkProvider;
import io.sydatra.payserver.server.service.sdk.listener.GeneralProcessScanListener;
import io.sydatra.payserver.server.session.SessionData;

import java.util.Map;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScanBarcodeRequestProcessor implements MessageProcessor {
    private static final Logger logger = LoggerFactory.getLogger(ScanBarcodeRequestProcessor.class);

    /**
     * Supplies the accessory parameters for the device id taken from the resource params.
     */
    private DeviceRepository deviceRepository;
    /**
     * Holds the started scan under the request's tag; processMessage registers it on success and
     * unregisters the tag on failure.
     */
    private ProcessService processService;

    public static MessageType getMessageType() {
        return MessageType.SCAN_BARCODE_REQUEST;
    }

    @Inject
    public ScanBarcodeRequestProcessor(DeviceRepository deviceRepository, ProcessService processService) {
        this.deviceRepository = deviceRepository;
        this.processService = processService;
    }

    @Override
    public void processMessage(Responder responder, SessionData sessionData, MasterMessage masterMessage, Map<String, String> resourceParams) throws MessageProcessingException {
        // The device lookup runs first, so an unknown device id fails with the "executor could not
        // be found" message before the provider is checked.
        AccessoryParameters accessoryParameters = getAccessoryParameters(masterMessage, resourceParams);
        StartScanParameters startScanParameters = getStartScanParameters(masterMessage);

        // The lookups so far run outside the try block, so their MessageProcessingException
        // reaches the caller directly and no tag is unregistered.
        SdkProvider sdkProvider = getSdkProvider(sessionData, masterMessage, resourceParams);
        try {
            SdkScanProcess sdkScanProcess = sdkProvider.startScan(
                    accessoryParameters,
                    startScanParameters,
                    getGeneralProcessScanListener(responder, masterMessage)
            );

            processService.registerProcessWithTag(sdkScanProcess, masterMessage.getTag());
        } catch (Exception exception) {
            // Runs even when registration never happened, for example when startScan itself threw;
            // handleException then always throws.
            processService.unregisterProcess(masterMessage.getTag());
            handleException(masterMessage, exception);
        }
    }

    private StartScanParameters getStartScanParameters(MasterMessage masterMessage) {
        // Stays null when the request body or its start-scan parameters are absent, and null is
        // then passed straight to startScan.
        StartScanParameters startScanParameters = null;
        if (masterMessage.getScanBarcodeRequest() != null && masterMessage.getScanBarcodeRequest().getStartScanParameters() != null) {
            startScanParameters = masterMessage.getScanBarcodeRequest().getStartScanParameters().asSdkStartScanParameters();
        }
        return startScanParameters;
    }

    private AccessoryParameters getAccessoryParameters(MasterMessage masterMessage, Map<String, String> resourceParams) {
        // The device id is read again inside the lambda only when no device is found, to put it in
        // the error text; a missing key gives a null id here.
        Device device = deviceRepository.getDevice(getDeviceId(resourceParams))
                .orElseThrow(() -> new MessageProcessingException(masterMessage, "Specified executor could not be found, deviceId=" + getDeviceId(resourceParams)));

        return device.getAccessoryParameters();
    }

    private String getDeviceId(Map<String, String> resourceParams) {
        // Map.get returns null when the "deviceId" key is missing.
        return resourceParams.get("deviceId");
    }

    private GeneralProcessScanListener getGeneralProcessScanListener(Responder responder, MasterMessage masterMessage) {
        // Each callback builds a new message from the original request: updateFor for intermediate
        // status changes and responseFor for the final result.
        return new GeneralProcessScanListener() {
            @Override
            public void onStatusChanged(BarcodeScanProcess barcodeScanProcess, BarcodeScanProcessDetails barcodeScanProcessDetails) {
                logger.info("Responding with update for scan");

                MasterMessage newMessage = ResponseMessageCreator.updateFor(masterMessage);
                newMessage.setScanBarcodeUpdate(getScanBarcodeUpdate(barcodeScanProcess, barcodeScanProcessDetails));

                responder.sendMessage(newMessage);
            }

            @Override
            public void onCompleted(BarcodeScanProcess barcodeScanProcess, BarcodeScanProcessDetails barcodeScanProcessDetails) {
                logger.info("Responding with response for scan");

                MasterMessage newMessage = ResponseMessageCreator.responseFor(masterMessage);
                // Only the completion message carries the process error; status updates never do.
                MessageErrorUtil.addNonNullError(newMessage, barcodeScanProcessDetails.getError());

                ScanBarcodeUpdateAndResponse scanBarcodeResponse = getScanBarcodeResponse(barcodeScanProcess, barcodeScanProcessDetails);
                newMessage.setScanBarcodeResponse(scanBarcodeResponse);

                responder.sendMessage(newMessage);
            }
        };
    }

    /**
     * Fills the same fields as getScanBarcodeUpdate; barcode details are converted only when the
     * process has any and are otherwise left unset.
     */
    private ScanBarcodeUpdateAndResponse getScanBarcodeResponse(BarcodeScanProcess barcodeScanProcess, BarcodeScanProcessDetails barcodeScanProcessDetails) {
        ScanBarcodeUpdateAndResponse scanBarcodeResponse = new ScanBarcodeUpdateAndResponse();
        scanBarcodeResponse.setState(barcodeScanProcessDetails.getState());
        scanBarcodeResponse.setStateDetails(barcodeScanProcessDetails.getStateDetails());
        scanBarcodeResponse.setInformation(barcodeScanProcessDetails.getInformation());
        if (barcodeScanProcess.getBarcodeDetails() != null) {
            scanBarcodeResponse.setBarcodeDetails(DataConverterUtil.convertBarcodeDetails(barcodeScanProcess.getBarcodeDetails()));
        }
        return scanBarcodeResponse;
    }

    private ScanBarcodeUpdateAndResponse getScanBarcodeUpdate(BarcodeScanProcess barcodeScanProcess, BarcodeScanProcessDetails barcodeScanProcessDetails) {
        ScanBarcodeUpdateAndResponse update = new ScanBarcodeUpdateAndResponse();
        update.setInformation(barcodeScanProcessDetails.getInformation());
        update.setState(barcodeScanProcessDetails.getState());
        update.setStateDetails(barcodeScanProcessDetails.getStateDetails());

        if (barcodeScanProcess.getBarcodeDetails() != null) {
            update.setBarcodeDetails(DataConverterUtil.convertBarcodeDetails(barcodeScanProcess.getBarcodeDetails()));
        }

        return update;
    }

    /**
     * Looks up the provider initialized for this specific device rather than the session default;
     * if none exists, the error adds a hint about the device and login.
     */
    private SdkProvider getSdkProvider(SessionData sessionData, MasterMessage masterMessage, Map<String, String> resourceParams) {
        String deviceId = getDeviceId(resourceParams);
        return sessionData.getSdkProviderRepository().getInitializedForDevice(deviceId)
                .orElseThrow(() -> new MessageProcessingException(masterMessage, "Sdk provider for the specified device could not be found, deviceId=" + deviceId, "Is the device correct and are you logged in?"));
    }

    /**
     * Always throws, so processMessage never completes normally once startScan or registration has
     * failed.
     */
    private void handleException(MasterMessage masterMessage, Exception exception) {
        logger.info("Exception while executing executeTransaction", exception);
        throw new PosExecutionException(masterMessage, exception);
    }
}
