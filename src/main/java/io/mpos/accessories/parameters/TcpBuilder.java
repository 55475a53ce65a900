/*
 * Builder for TCP parameters, created by AccessoryParameters.Builder.tcp with family, host and
 * port; setters chain by returning this, and build yields connection type TCP.
 */
package io.mpos.accessories.parameters;

import io.mpos.accessories.AccessoryFamily;

import java.util.Locale;

public class TcpBuilder {
    AccessoryFamily accessoryFamily;
    String remote;
    int port;
    String[] idleText;
    Locale locale;
    boolean keepAlive;

    private TcpBuilder() {
    }

    /**
     * Remote and port are stored as given; any int, including 0 or a negative value, is accepted.
     */
    TcpBuilder(AccessoryFamily accessoryFamily, String remote, int port) {
        this.accessoryFamily = accessoryFamily;
        this.remote = remote;
        this.port = port;
    }

    public TcpBuilder idleText(String[] idleText) {
        this.idleText = idleText;
        return this;
    }

    public TcpBuilder locale(Locale locale) {
        this.locale = locale;
        return this;
    }

    public TcpBuilder keepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
        return this;
    }

    /**
     * Throws IllegalArgumentException only for a null family.
     */
    public AccessoryParameters build(){
        if(accessoryFamily == null){
            throw new IllegalArgumentException("Accessory Family cannot be null");
        }
        return new AccessoryParameters(this);
    }
}
