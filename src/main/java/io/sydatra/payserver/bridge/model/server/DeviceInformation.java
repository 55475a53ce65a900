/*
 * Carries one device's identity and addressing as a mutable bean: each of the five properties is
 * set and read on its own, and nothing here derives one from another or validates it.
 */
package io.sydatra.payserver.bridge.model.server;

/**
 * A configured device as the client sees it. The resource is the path that addresses the device in
 * messages, for example "devices/<identifier>".
 */
public class DeviceInformation {

    private String identifier;
    private String name;
    private DeviceType type;
    private DeviceComlink comlink;
    /**
     * Stored as given; it is not built from identifier in this class, so the two can disagree if
     * they are set separately.
     */
    private String resource;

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

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    /**
     * Strings are printed inside single quotes and the two enums without them, so an unset name
     * shows as 'null' and an unset type as null.
     */
    @Override
    public String toString() {
        return "DeviceInformation{" +
                "identifier='" + identifier + '\'' +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", comlink=" + comlink +
                ", resource='" + resource + '\'' +
                '}';
    }
}
