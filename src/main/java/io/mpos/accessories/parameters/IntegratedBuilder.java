/*
 * Builder for integrated accessories, obtained through AccessoryParameters.Builder.integrated;
 * setters chain by returning this, and build produces parameters with connection type INTEGRATED.
 */
package io.mpos.accessories.parameters;

import io.mpos.accessories.AccessoryFamily;

import java.util.Locale;

public class IntegratedBuilder {
    AccessoryFamily accessoryFamily;
    String[] idleText;
    Locale locale;
    boolean keepAlive;

    private IntegratedBuilder() {
    }

    /**
     * Package-private, so outside code gets one only via AccessoryParameters.Builder.
     */
    IntegratedBuilder(AccessoryFamily accessoryFamily) {
        this.accessoryFamily = accessoryFamily;
    }

    public IntegratedBuilder idleText(String[] idleText) {
        this.idleText = idleText;
        return this;
    }

    public IntegratedBuilder locale(Locale locale) {
        this.locale = locale;
        return this;
    }

    /**
     * Rejects a null family with IllegalArgumentException before handing the builder to the public
     * AccessoryParameters constructor.
     */
    public AccessoryParameters build(){
        if(accessoryFamily == null){
            throw new IllegalArgumentException("Accessory Family cannot be null");
        }
        return new AccessoryParameters(this);
    }

    public IntegratedBuilder keepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
        return this;
    }
}
