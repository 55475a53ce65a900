/*
 * Builder for serial-port parameters, created by AccessoryParameters.Builder.serialPort with the
 * family and primary port name; setters chain by returning this, and build yields connection type
 * SERIAL_PORT.
 */
package io.mpos.accessories.parameters;

import io.mpos.accessories.AccessoryFamily;

import java.util.Locale;

public class SerialPortBuilder {
    AccessoryFamily accessoryFamily;
    String serialPortName;
    String secondaryPortName;
    String[] idleText;
    Locale locale;
    boolean keepAlive;

    private SerialPortBuilder() {
    }

    SerialPortBuilder(AccessoryFamily accessoryFamily, String serialPortName) {
        this.accessoryFamily = accessoryFamily;
        this.serialPortName = serialPortName;
    }

    /**
     * Optional second port name; left null unless this is called.
     */
    public SerialPortBuilder secondaryPort(String secondaryPortName) {
        this.secondaryPortName = secondaryPortName;
        return this;
    }

    public SerialPortBuilder idleText(String[] idleText) {
        this.idleText = idleText;
        return this;
    }

    public SerialPortBuilder locale(Locale locale) {
        this.locale = locale;
        return this;
    }

    public SerialPortBuilder keepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
        return this;
    }

    /**
     * Only the family is validated; a null primary port name passes through to the parameters.
     */
    public AccessoryParameters build(){
        if(accessoryFamily == null){
            throw new IllegalArgumentException("Accessory Family cannot be null");
        }
        return new AccessoryParameters(this);
    }
}
