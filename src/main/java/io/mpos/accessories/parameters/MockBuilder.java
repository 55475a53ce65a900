/*
 * Builder for mock parameters, reached through AccessoryParameters.Builder.mocked; it keeps idle
 * text, locale and keep-alive, and its build yields family MOCK and connection type UNKNOWN.
 */
package io.mpos.accessories.parameters;

import io.mpos.accessories.AccessoryFamily;

import java.util.Locale;

public class MockBuilder {
    AccessoryFamily accessoryFamily;
    String[] idleText;
    Locale locale;
    boolean keepAlive;

    private MockBuilder() {
    }

    /**
     * Stores MOCK as the family, matching what the AccessoryParameters mock constructor assigns.
     */
    MockBuilder(AccessoryFamily accessoryFamily) {
        this.accessoryFamily = AccessoryFamily.MOCK;
    }

    public MockBuilder idleText(String[] idleText) {
        this.idleText = idleText;
        return this;
    }

    public MockBuilder locale(Locale locale) {
        this.locale = locale;
        return this;
    }

    public MockBuilder keepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
        return this;
    }

    public AccessoryParameters build(){
        if(accessoryFamily == null){
            throw new IllegalArgumentException("Accessory Family cannot be null");
        }
        return new AccessoryParameters(this);
    }
}
