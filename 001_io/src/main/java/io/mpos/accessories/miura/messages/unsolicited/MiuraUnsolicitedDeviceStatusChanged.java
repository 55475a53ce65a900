/*
 * Wraps a Miura response as an unsolicited device status change. Unlike the other unsolicited
 * messages, its required tags are the device-status template and the device status tag, not the
 * common header. The constructor keeps the first byte of the device status. It then reads the
 * firmware version, power status and connection status, each only if its tag is present.
 */
package io.mpos.accessories.miura.messages.unsolicited;

import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseException;
import io.mpos.accessories.miura.obfuscated.ConnectionStatusTag;
import io.mpos.accessories.miura.obfuscated.DeviceStatusTag;
import io.mpos.accessories.miura.obfuscated.FirmwareVersionTag;
import io.mpos.accessories.miura.obfuscated.PowerStatusTag;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateDeviceStatusChanged;

public class MiuraUnsolicitedDeviceStatusChanged extends MiuraResponse {

    public static MiuraUnsolicitedDeviceStatusChanged wrap(MiuraResponse response) {
        return new MiuraUnsolicitedDeviceStatusChanged(response);
    }

    private MiuraUnsolicitedDeviceStatusChanged(MiuraResponse response) {
        super(response);
        checkRequiredTags();
        // Only the first byte of the value is kept; an empty value would throw here, since this
        // lookup is not guarded.
        this.deviceStatus = DeviceStatusTag.cast(getTag(DeviceStatusTag.TAG_BYTES)).getValue()[0];
        // The remaining tags are optional
        try {
            this.firmwareVersion = FirmwareVersionTag.cast(getTag((FirmwareVersionTag.TAG_BYTES))).getValueAsString();
        } catch(MiuraResponseException e) {

        }
        try {
            this.powerStatus = PowerStatusTag.cast(getTag((PowerStatusTag.TAG_BYTES))).getValue()[0];
        } catch(MiuraResponseException e) {

        }
        try {
            this.connectionStatus= ConnectionStatusTag.cast(getTag((ConnectionStatusTag.TAG_BYTES))).getValue()[0];
        } catch(MiuraResponseException e) {

        }
    }

    @Override
    protected final boolean isResponseComplete() {
        return true;
    }

    @Override
    protected final byte[][] getRequiredTags() {
        return new byte[][] {
                TagMpiVipaTemplateDeviceStatusChanged.TAG_BYTES,
                DeviceStatusTag.TAG_BYTES
        };
    }

    private String firmwareVersion;

    public final String getFirmwareVersion() {
        return firmwareVersion;
    }

    /**
     * The optional byte fields start at -1, which is what their getters return when the matching
     * tag was missing.
     */
    private byte connectionStatus = -1;

    public final byte getConnectionStatus() {
        return connectionStatus;
    }

    private byte powerStatus = -1;

    public final byte getPowerStatus() {
        return powerStatus;
    }

    /**
     * Always replaced by the constructor, since its tag is required and read without a guard.
     */
    private byte deviceStatus = -1;

    public final byte getDeviceStatus() {
        return deviceStatus;
    }
}
