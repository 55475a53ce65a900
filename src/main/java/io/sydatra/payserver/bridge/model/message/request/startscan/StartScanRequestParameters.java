/*
 * Request bean for starting a barcode scan: a trigger type, a beep flag and a scan mode, filled
 * through setters or the nested Builder. asSdkStartScanParameters copies all three into the SDK's
 * StartScanParameters builder, unchanged.
 */
package io.sydatra.payserver.bridge.model.message.request.startscan;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import io.mpos.accessories.components.barcode.BarcodeScanMode;
import io.mpos.accessories.components.barcode.BarcodeScanTriggerType;
import io.mpos.accessories.components.barcode.StartScanParameters;

/**
 * Every field is private, so PUBLIC_ONLY field visibility stops Jackson from binding the fields
 * directly; reading and writing go through the public getters and setters instead.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
public class StartScanRequestParameters {

    private BarcodeScanTriggerType triggerType;

    /**
     * Primitive, so it is false when never set; the two enum fields stay null.
     */
    private boolean beep;

    private BarcodeScanMode scanMode;

    public BarcodeScanTriggerType getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(BarcodeScanTriggerType triggerType) {
        this.triggerType = triggerType;
    }

    public boolean isBeep() {
        return beep;
    }

    public void setBeep(boolean beep) {
        this.beep = beep;
    }

    public BarcodeScanMode getScanMode() {
        return scanMode;
    }

    public void setScanMode(BarcodeScanMode scanMode) {
        this.scanMode = scanMode;
    }

    /**
     * Builds a new SDK object on each call; null enum fields go to the SDK builder as they are.
     */
    public StartScanParameters asSdkStartScanParameters() {
        return new StartScanParameters.Builder()
                .beep(beep)
                .mode(scanMode)
                .triggerType(triggerType)
                .build();
    }

    /**
     * create() must run first, because each setter call goes to startScanRequestParameters, which
     * is null until then and would throw NullPointerException; build() returns that same instance,
     * so later calls on this builder still change it.
     */
    public static class Builder {
        private StartScanRequestParameters startScanRequestParameters;

        /**
         * Calling create() again starts a new instance and leaves the one built earlier alone.
         */
        public Builder create() {
            startScanRequestParameters = new StartScanRequestParameters();
            return this;
        }

        public Builder beep(boolean beep) {
            startScanRequestParameters.setBeep(beep);
            return this;
        }

        public Builder triggerType(BarcodeScanTriggerType trigger) {
            startScanRequestParameters.setTriggerType(trigger);
            return this;
        }

        public Builder scanMode(BarcodeScanMode mode) {
            startScanRequestParameters.setScanMode(mode);
            return this;
        }

        public StartScanRequestParameters build() {
            return startScanRequestParameters;
        }
    }

    @Override
    public String toString() {
        return "StartScanRequestParameters{" +
                "triggerType=" + triggerType +
                ", beep=" + beep +
                ", scanMode=" + scanMode +
                '}';
    }
}
