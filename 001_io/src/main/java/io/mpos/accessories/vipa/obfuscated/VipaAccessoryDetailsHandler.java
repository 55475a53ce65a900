/*
 * Reads the accessory's identity after a mode switch and hands it to a result callback as one
 * AccessoryDetails object. start sends SelectModeCommand, and handleResponse reacts only to the
 * reply for VipaSerialNumberCommand, the one command getCommands lists. From that reply, the
 * serial number, OS version, name and an optional OS date come from the first template 238, and
 * the firmware version comes from the first template 239. Status-word errors and transport
 * failures both go to the callback's onError instead.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.vipa.AccessoryIo;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.DefaultAccessoryDetails;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagInterfaceDeviceSerialNumber;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.TagExtractor;
import io.mpos.specs.helper.TagHierarchyHelper;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class VipaAccessoryDetailsHandler implements VipaStepHandler {
    private AccessoryIo connection;
    private ResultCallback<AccessoryDetails> callback;

    public VipaAccessoryDetailsHandler(AccessoryIo connection, ResultCallback<AccessoryDetails> callback) {
        this.connection = connection;
        this.callback = callback;
    }

    // VipaStepHandler
    @Override
    public final Collection<? extends VipaCommand> getCommands() {
        return Collections.singleton(new VipaSerialNumberCommand());
    }

    @Override
    public final void start() {
        // Uses the same two-argument sendCommand form that VipaCommandHandler picks when its
        // expectAck flag is set.
        this.connection.sendCommand(new SelectModeCommand(false), true);
    }

    @Override
    public final void handleResponse(VipaResponse response, VipaCommand command) {
        // Replies to any other command are ignored, so the callback fires only for this one.
        if (command instanceof VipaSerialNumberCommand) {
            String serialNumber = null;
            String firmwareVersion = null;
            String osVersion = null;
            String accessoryName;
            String osDate = null;

            // Extract Interfacedevice Serial Number
            ConstructedTlv serialNumberConstructedTlv = TagExtractor.extractFirstTemplate(238, response.getTlv());
            // Each extraction reads the first template 238 again from the whole response, so the
            // serial number, OS version, name and OS date all come from the same template even
            // though it is fetched four times.
            TagInterfaceDeviceSerialNumber serialNumberTagWrapper = TagInterfaceDeviceSerialNumber.wrap(TagExtractor.extractFirstPrimitive(TagInterfaceDeviceSerialNumber.TAG_BYTES, serialNumberConstructedTlv));
            serialNumber = serialNumberTagWrapper.getValueAsString();

            // Extract OS Version
            ConstructedTlv osConstructedTlv = TagExtractor.extractFirstTemplate(238, response.getTlv());
            VipaOsVersion osVersionWrapper = VipaOsVersion.fromTlv(TagExtractor.extractFirstPrimitive(VipaOsVersion.TAG_BYTES, osConstructedTlv));
            osVersion = osVersionWrapper.getValueAsString();

            // Extract firmware version
            ConstructedTlv hardwareConstructedTlv = TagExtractor.extractFirstTemplate(239, response.getTlv());
            // Firmware version uses the same tag as the OS version but looks in template 239, so
            // the two values differ only by which template holds them.
            VipaOsVersion firmwareVersionWrapper = VipaOsVersion.fromTlv(TagExtractor.extractFirstPrimitive(VipaOsVersion.TAG_BYTES, hardwareConstructedTlv));
            firmwareVersion = firmwareVersionWrapper.getValueAsString();

            // Extract Accessory Name
            ConstructedTlv accessoryConstructedTlv = TagExtractor.extractFirstTemplate(238, response.getTlv());
            VipaTerminalNameTlv terminalNameTlv = VipaTerminalNameTlv.fromPrimitive(TagExtractor.extractFirstPrimitive(VipaTerminalNameTlv.tagBytes, accessoryConstructedTlv));
            accessoryName = terminalNameTlv.getValueAsString();

            //extract Accessory OS Date
            final ConstructedTlv constructedTlv = TagExtractor.extractFirstTemplate(238, response.getTlv());
            // The OS date has no tag of its own. It is stored as a pair: a VipaKeyName item
            // holding "OS_DATE", followed directly by a VipaKeyValue item in the same template.
            final List<TlvObject> tlvs = constructedTlv.getItems();
            for (int i = 0; i < tlvs.size(); i++) {
                final TlvObject tlvObject = tlvs.get(i);
                if (TagHierarchyHelper.doesMatch(VipaKeyName.TAG_BYTES, tlvObject)) {
                    if (tlvObject instanceof PrimitiveTlv) {
                        VipaKeyName vipaKeyName = VipaKeyName.fromTlv((PrimitiveTlv) tlvObject);
                        String vipaKeyNameValue = vipaKeyName.getValueAsString();
                        if (vipaKeyNameValue.equals("OS_DATE")) {
                            final int nextIndex = i + 1;
                            if (nextIndex < tlvs.size()) {
                                // The item after the key is cast to PrimitiveTlv, so a constructed
                                // item in that slot would make the cast throw.
                                final PrimitiveTlv dataObject = (PrimitiveTlv) tlvs.get(nextIndex);
                                final VipaKeyValue vipaKeyValue = VipaKeyValue.fromTlv(dataObject);
                                osDate = vipaKeyValue.getValueAsString();
                            }
                            // Stops at the first OS_DATE key whether or not a value followed it;
                            // if that key is the last item, osDate stays null.
                            break;
                        }
                    }
                }
            }

            if (osVersion != null && osDate != null) {
                // Appends the date with its spaces removed. For example, osVersion "A1" and osDate
                // "B 2 C" give "A1-B2C". Without a date, the bare OS version is kept.
                osVersion = String.format("%s%s%s", osVersion, "-", osDate.replace(" ", ""));
            }

            final DefaultAccessoryDetails accessoryDetails = new DefaultAccessoryDetails(serialNumber, osVersion, firmwareVersion, accessoryName);
            this.callback.onResult(this, accessoryDetails);
        }
    }

    @Override
    public final void handleError(VipaResponse response) {
        // The message ends with SW1 then SW2 in hex, back to back, so both status bytes read as
        // one code.
        DefaultMposError error = new DefaultMposError(
                ErrorType.ACCESSORY_ERROR,
                "Vipa message SW: " + ByteHelper.toHexString(response.getSw1()) + ByteHelper.toHexString(response.getSw2())
        );

        this.callback.onError(this, error);
    }

    @Override
    public final void handleFailure(MposError error) {
        this.callback.onError(this, error);
    }
}
