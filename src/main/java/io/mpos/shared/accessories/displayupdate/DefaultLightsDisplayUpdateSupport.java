/*
 * Keeps a fixed light-state array for an accessory on top of the default display-update support.
 */
package io.mpos.shared.accessories.displayupdate;

import io.mpos.accessories.displayupdate.LightsDisplayUpdateSupport;
import io.mpos.accessories.payment.PaymentAccessory;

public class DefaultLightsDisplayUpdateSupport extends DefaultDisplayUpdateSupport implements LightsDisplayUpdateSupport {
    private final LightState[] lights;

    public DefaultLightsDisplayUpdateSupport(PaymentAccessory accessory, LightState[] lights) {
        super(accessory);
        this.lights = lights;
    }

    @Override
    public LightState[] getLightState() {
        // Returns the same array given to the constructor, not a copy, so callers share and can
        // modify it.
        return lights;
    }
}
