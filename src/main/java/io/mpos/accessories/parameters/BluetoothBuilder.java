/*
 * Collects Bluetooth connection options for one family and turns them into AccessoryParameters
 * with connection type EXTERNAL_ACCESSORY. It is created in this package through
 * AccessoryParameters.Builder.bluetooth; each setter stores its value and returns this for
 * chaining, with the last call winning.
 */
package io.mpos.accessories.parameters;

import io.mpos.accessories.AccessoryFamily;

import java.util.Locale;

public class BluetoothBuilder {
    /**
     * Package-private so the AccessoryParameters constructor can read them directly.
     */
    AccessoryFamily accessoryFamily;
    String bluetoothNamePrefix;
    String bluetoothAddressPrefix;
    String[] idleText;
    Locale locale;
    boolean keepAlive;

    private BluetoothBuilder() {
    }

    BluetoothBuilder(AccessoryFamily accessoryFamily) {
        this.accessoryFamily = accessoryFamily;
    }

    public BluetoothBuilder addressPrefix(String bluetoothAddressPrefix) {
        this.bluetoothAddressPrefix = bluetoothAddressPrefix;
        return this;
    }

    public BluetoothBuilder namePrefix(String bluetoothNamePrefix) {
        this.bluetoothNamePrefix = bluetoothNamePrefix;
        return this;
    }

    public BluetoothBuilder idleText(String[] idleText) {
        this.idleText = idleText;
        return this;
    }

    public BluetoothBuilder locale(Locale locale) {
        this.locale = locale;
        return this;
    }

    public BluetoothBuilder keepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
        return this;
    }

    /**
     * Throws IllegalArgumentException when the family is null; otherwise builds a new object on
     * each call.
     */
    public AccessoryParameters build(){
        if(accessoryFamily == null){
            throw new IllegalArgumentException("Accessory Family cannot be null");
        }
        return new AccessoryParameters(this);
    }

}
