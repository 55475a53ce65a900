/*
 * Holds the settings of one device as a mutable bean. Type, comlink and identifier come back
 * exactly as stored, possibly null; every other getter wraps its field in Optional.ofNullable, so
 * callers see an empty Optional instead of null. Setters store values without checks.
 */
package io.sydatra.payserver.server.service.setup.config.model;

import io.sydatra.payserver.bridge.model.server.DeviceComlink;
import io.sydatra.payserver.bridge.model.server.DeviceType;

import java.util.List;
import java.util.Optional;

/**
 * One configured device. Type, comlink and identifier are always set; the other values are
 * optional, and their getters are empty when the configuration file has none.
 */
public class DeviceConfig {

    private DeviceType type;
    private DeviceComlink comlink;
    private String identifier;
    private String name;
    private String remote;
    /**
     * Kept as text; nothing in this class parses or range-checks the port.
     */
    private String port;
    private String secondaryPort;
    /**
     * Boxed so that an absent setting stays distinct from false; getKeepAlive is empty only when
     * nothing was set.
     */
    private Boolean keepAlive;
    private List<String> idleScreenText;

    public DeviceType getType() {
        return type;
    }

    public void setType(DeviceType type) {
        this.type = type;
    }

    public DeviceComlink getComlink() {
        return comlink;
    }

    public void setComlink(DeviceComlink comlink) {
        this.comlink = comlink;
    }

    /**
     * Unlike the optional values, a missing identifier is returned as null rather than as an empty
     * Optional.
     */
    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public Optional<String> getName() {
        return Optional.ofNullable(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public Optional<String> getRemote() {
        return Optional.ofNullable(remote);
    }

    public void setRemote(String remote) {
        this.remote = remote;
    }

    public Optional<String> getPort() {
        return Optional.ofNullable(port);
    }

    public void setPort(String port) {
        this.port = port;
    }

    public Optional<String> getSecondaryPort() {
        return Optional.ofNullable(secondaryPort);
    }

    public void setSecondaryPort(String secondaryPort) {
        this.secondaryPort = secondaryPort;
    }

    public Optional<Boolean> getKeepAlive() {
        return Optional.ofNullable(keepAlive);
    }

    public void setKeepAlive(Boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    /**
     * The Optional wraps the stored list itself, not a copy, so changes made through it are seen
     * by this object.
     */
    public Optional<List<String>> getIdleScreenText() {
        return Optional.ofNullable(idleScreenText);
    }

    public void setIdleScreenText(List<String> idleScreenText) {
        this.idleScreenText = idleScreenText;
    }
}
