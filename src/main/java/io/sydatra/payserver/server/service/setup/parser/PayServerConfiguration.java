/*
 * Holds the settings read from the configuration file in one mutable object: the listener and
 * device lists, three feature flags, optional locale, location and receipt line length, the remote
 * log settings, and the timing of the periodic update check. A parser fills it through the setters
 * and the rest of the server reads it through the getters. No method here checks, converts or
 * derives a value. The two lists start empty, so a file that names no listeners or devices still
 * gives empty lists, unless a setter is passed null.
 */
package io.sydatra.payserver.server.service.setup.parser;

import io.sydatra.payserver.server.service.log.RemoteLogConfig;
import io.sydatra.payserver.server.service.setup.config.model.DeviceConfig;
import io.sydatra.payserver.server.service.setup.config.model.ServerConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The parsed and validated configuration file, as PayServerParser maps it. Locale, location and
 * maximum receipt line length are optional: their getters are empty when the file has none.
 */
public class PayServerConfiguration {

    /**
     * The getter returns this list itself, not a copy, so a caller that adds to it changes this
     * configuration.
     */
    private List<ServerConfig> serverConfigs = new ArrayList<>();
    private List<DeviceConfig> deviceConfigs = new ArrayList<>();

    /**
     * Primitive booleans start as false, so a flag the parser never sets reads as off.
     */
    private boolean enableSignatureActions;
    private boolean enableAutoReversals;
    private boolean enablePeriodicalTerminalUpdateCheck;

    private String locale;
    private String location;
    /**
     * Kept as a boxed Integer so "not set" (null) stays distinct from every number, zero included.
     */
    private Integer maxReceiptLineLength;

    /**
     * No default is given here, so this stays null until setRemoteLogConfig is called.
     */
    private RemoteLogConfig remoteLogConfig;

    /**
     * Milliseconds.
     */
    private long periodicalUpdatePeriod;
    /**
     * Like the period above, this reads 0 when it is never set.
     */
    private long periodicalUpdateDelay;

    public List<ServerConfig> getServerConfigs() {
        return serverConfigs;
    }

    public void setServerConfigs(List<ServerConfig> serverConfigs) {
        this.serverConfigs = serverConfigs;
    }

    public List<DeviceConfig> getDeviceConfigs() {
        return deviceConfigs;
    }

    public void setDeviceConfigs(List<DeviceConfig> deviceConfigs) {
        this.deviceConfigs = deviceConfigs;
    }

    public boolean getEnableSignatureActions() {
        return enableSignatureActions;
    }

    public void setEnableSignatureActions(boolean enableSignatureActions) {
        this.enableSignatureActions = enableSignatureActions;
    }

    public boolean getEnableAutoReversals() {
        return enableAutoReversals;
    }

    public void setEnableAutoReversals(boolean enableAutoReversals) {
        this.enableAutoReversals = enableAutoReversals;
    }

    public boolean isEnablePeriodicalTerminalUpdateCheck() {
        return enablePeriodicalTerminalUpdateCheck;
    }

    public void setEnablePeriodicalTerminalUpdateCheck(boolean enablePeriodicalTerminalUpdateCheck) {
        this.enablePeriodicalTerminalUpdateCheck = enablePeriodicalTerminalUpdateCheck;
    }

    /**
     * Builds a new Optional on each call from the nullable field, so a later setLocale(null) makes
     * it empty again.
     */
    public Optional<String> getLocale() {
        return Optional.ofNullable(locale);
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public Optional<String> getLocation() {
        return Optional.ofNullable(location);
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Optional<Integer> getMaxReceiptLineLength() {
        return Optional.ofNullable(maxReceiptLineLength);
    }

    public void setMaxReceiptLineLength(Integer maxReceiptLineLength) {
        this.maxReceiptLineLength = maxReceiptLineLength;
    }

    public RemoteLogConfig getRemoteLogConfig() {
        return remoteLogConfig;
    }

    public void setRemoteLogConfig(RemoteLogConfig remoteLogConfig) {
        this.remoteLogConfig = remoteLogConfig;
    }

    public long getPeriodicalUpdatePeriod() {
        return periodicalUpdatePeriod;
    }

    public void setPeriodicalUpdatePeriod(long periodicalUpdatePeriod) {
        this.periodicalUpdatePeriod = periodicalUpdatePeriod;
    }

    public long getPeriodicalUpdateDelay() {
        return periodicalUpdateDelay;
    }

    public void setPeriodicalUpdateDelay(long periodicalUpdateDelay) {
        this.periodicalUpdateDelay = periodicalUpdateDelay;
    }
}
