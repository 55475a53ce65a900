/*
 * Declares display-update support for accessories that report the state of their lights.
 */
package io.mpos.accessories.displayupdate;

public interface LightsDisplayUpdateSupport extends DisplayUpdateSupport {
    LightState[] getLightState();

    enum LightState {
        Off, Blink, On;
    }
}
