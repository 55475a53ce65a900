/*
 * Holds one device entry as read from the file, before it is turned into a device config. It
 * carries the identifier and name, the device type and link kind, a remote address, two ports kept
 * as text, an optional keep-alive flag and the idle text lines. Every field except the idle text
 * starts as null, so a key missing from the entry stays null. toString prints every field for
 * logging.
 */
package io.sydatra.payserver.server.service.setup.parser;

import io.sydatra.payserver.bridge.model.server.DeviceComlink;
import io.sydatra.payserver.bridge.model.server.DeviceType;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the "devices" list of the configuration file. The idle text starts as an empty list,
 * so a device without one still has a non-null list.
 */
public class RawDeviceConfig {

    private String identifier;
    private String name;
    private DeviceType type;
    private DeviceComlink comlink;
    private String remote;
    /**
     * Both ports are kept as strings, unlike the Integer port of RawServerConfig, and this class
     * does no parsing or range check on them.
     */
    private String port;
    private String secondaryPort;
    /**
     * This is a boxed Boolean, so null means the entry had no keep-alive key, which is distinct
     * from false.
     */
    private Boolean keepAlive;
    /**
     * The list is mutable and the getter returns it directly, so lines added through getIdleText
     * go into this object.
     */
    private List<String> idleText = new ArrayList<>();

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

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

    public String getRemote() {
        return remote;
    }

    public void setRemote(String remote) {
        this.remote = remote;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getSecondaryPort() {
        return secondaryPort;
    }

    public void setSecondaryPort(String secondaryPort) {
        this.secondaryPort = secondaryPort;
    }

    public Boolean getKeepAlive() {
        return keepAlive;
    }

    public void setKeepAlive(Boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public List<String> getIdleText() {
        return idleText;
    }

    /**
     * A null passed here replaces the starting empty list, so the list is non-null only while no
     * null is set.
     */
    public void setIdleText(List<String> idleText) {
        this.idleText = idleText;
    }

    @Override
    public String toString() {
        // Text fields are wrapped in single quotes and enums and the list use their own toString.
        // A missing name therefore prints as name='null', while a missing type prints as
        // type=null.
        return "RawDeviceConfig{" +
                "identifier='" + identifier + '\'' +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", comlink=" + comlink +
                ", remote='" + remote + '\'' +
                ", port='" + port + '\'' +
                ", secondaryPort='" + secondaryPort + '\'' +
                ", keepAlive=" + keepAlive +
                ", idleText=" + idleText +
                '}';
    }
}
