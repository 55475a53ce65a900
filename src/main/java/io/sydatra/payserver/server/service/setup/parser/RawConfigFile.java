/*
 * Deserialization target for the whole configuration document. The keys "server", "devices" and
 * "remote_logging" are bound to the annotated fields, while information and settings follow the
 * mapper's naming for their field names. Every field starts with an empty list or a new default
 * object, so a section missing from the file leaves a usable value instead of null.
 * PayServerDefaultsProvider replaces the two lists through the setters, and PayServerParser reads
 * all sections through the getters.
 */
package io.sydatra.payserver.server.service.setup.parser;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.sydatra.payserver.server.service.setup.config.model.Information;
import io.sydatra.payserver.server.service.setup.config.model.Settings;

import java.util.ArrayList;
import java.util.List;

public class RawConfigFile {

    @JsonProperty("server")
    private List<RawServerConfig> rawServerConfigs = new ArrayList<>();

    @JsonProperty("devices")
    private List<RawDeviceConfig> rawDeviceConfigs = new ArrayList<>();

    private Information information = new Information();

    private Settings settings = new Settings();

    @JsonProperty("remote_logging")
    private RawRemoteLogConfig remoteLogConfig = new RawRemoteLogConfig();

    public List<RawServerConfig> getRawServerConfigs() {
        return rawServerConfigs;
    }

    public void setRawServerConfigs(List<RawServerConfig> rawServerConfigs) {
        this.rawServerConfigs = rawServerConfigs;
    }

    public List<RawDeviceConfig> getRawDeviceConfigs() {
        return rawDeviceConfigs;
    }

    public void setRawDeviceConfigs(List<RawDeviceConfig> rawDeviceConfigs) {
        this.rawDeviceConfigs = rawDeviceConfigs;
    }

    public Information getInformation() {
        return information;
    }

    public void setInformation(Information information) {
        this.information = information;
    }

    public Settings getSettings() {
        return settings;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    public RawRemoteLogConfig getRemoteLogConfig() {
        return remoteLogConfig;
    }

    public void setRemoteLogConfig(RawRemoteLogConfig remoteLogConfig) {
        this.remoteLogConfig = remoteLogConfig;
    }
}
