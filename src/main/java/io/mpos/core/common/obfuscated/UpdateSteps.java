/*
 * Holds the four per-component progress records of an update run: encryption, software, firmware
 * and configuration. Each starts null until its setter fills it, so a caller creates all four
 * before reading them.
 */
package io.mpos.core.common.obfuscated;

public class UpdateSteps {

    /**
     * Encryption uses its own record type, with flags in place of a name and items.
     */
    private EncryptionState encryption;

    private UpdateStepConfiguration software;

    private UpdateStepConfiguration firmware;

    private UpdateStepConfiguration configuration;

    public EncryptionState getEncryption() {

        return encryption;
    }

    public void setEncryption(EncryptionState encryption) {

        this.encryption = encryption;
    }

    public UpdateStepConfiguration getFirmware() {

        return firmware;
    }

    public void setFirmware(UpdateStepConfiguration firmware) {

        this.firmware = firmware;
    }

    public UpdateStepConfiguration getSoftware() {

        return software;
    }

    public void setSoftware(UpdateStepConfiguration software) {

        this.software = software;
    }

    public UpdateStepConfiguration getConfiguration() {

        return configuration;
    }

    public void setConfiguration(UpdateStepConfiguration configuration) {

        this.configuration = configuration;
    }
}
