/*
 * Immutable barcode-scan settings made only through the nested Builder, which starts from beep on,
 * the default trigger and the default mode, and replaces null choices with those defaults.
 */
package io.mpos.accessories.components.barcode;

public class StartScanParameters {

    /**
     * These static defaults are read when a Builder is created and whenever null is passed to
     * triggerType or mode.
     */
    public static BarcodeScanTriggerType DEFAULT_TRIGGER_TYPE = BarcodeScanTriggerType.BUTTON_PRESSED;
    public static BarcodeScanMode DEFAULT_SCAN_MODE = BarcodeScanMode.CONTINUOUS;

    private final BarcodeScanTriggerType triggerType;

    private final boolean beep;

    private final BarcodeScanMode scanMode;

    /**
     * Private, so Builder.build is the only way to create an instance.
     */
    private StartScanParameters(BarcodeScanTriggerType triggerType, boolean beep, BarcodeScanMode scanMode) {
        this.triggerType = triggerType;
        this.beep = beep;
        this.scanMode = scanMode;
    }

    public BarcodeScanTriggerType getTriggerType() {
        return triggerType;
    }

    public boolean isBeep() {
        return beep;
    }

    public BarcodeScanMode getScanMode() {
        return scanMode;
    }

    public static class Builder {
        private boolean beepOn = true;
        private BarcodeScanTriggerType triggerType = DEFAULT_TRIGGER_TYPE;
        private BarcodeScanMode scanMode = DEFAULT_SCAN_MODE;


        public Builder() {

        }

        /**
         * Boolean flag if the accessory should play a beep sound when scanning.
         * @param beep {@code true} if we should play the beep sound, {@code false} otherwise.
         * @return This builder.
         */
        public Builder beep(boolean beep) {
            this.beepOn = beep;
            return this;
        }

        public Builder triggerType(BarcodeScanTriggerType triggerType) {
            // Null falls back to DEFAULT_TRIGGER_TYPE; mode treats a null mode the same way with
            // DEFAULT_SCAN_MODE.
            this.triggerType = triggerType == null ? DEFAULT_TRIGGER_TYPE : triggerType;
            return this;
        }

        public Builder mode(BarcodeScanMode scanMode) {
            this.scanMode = scanMode == null ? DEFAULT_SCAN_MODE : scanMode;
            return this;
        }

        /**
         * Each call makes a new instance from the current builder state, so one builder can
         * produce several differing parameter sets.
         */
        public StartScanParameters build() {
            return new StartScanParameters(this.triggerType, this.beepOn, this.scanMode);
        }


    }

}
