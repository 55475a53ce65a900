package io.mpos.accessories.parameters;

import io.mpos.accessories.AccessoryFamily;

import java.util.Locale;

/**
 * Builder for audio jack accessory parameters. Only accessoryFamily is required.
 */
public class AudioJackBuilder {

    AccessoryFamily accessoryFamily;
    String[] idleText;
    Locale locale;
    /**
     * Default false: the connection is not kept alive unless requested.
     */
    boolean keepAlive;

    private AudioJackBuilder() {
    }

    AudioJackBuilder(AccessoryFamily accessoryFamily) {
        this.accessoryFamily = accessoryFamily;
    }

    /**
     * Optional: The display text(s) for the idle state.
     * @param idleText texts displayed during the Idle-State
     * @return Returns the used builder
     */
    public AudioJackBuilder idleText(String[] idleText) {
        // Keeps the caller's array itself, not a copy.
        this.idleText = idleText;
        return this;
    }

    /**
     * Optional: The locale for localized strings and number formatting.
     * @param locale optional locale
     * @return Returns the used builder
     */
    public AudioJackBuilder locale(Locale locale) {
        this.locale = locale;
        return this;
    }

    /**
     * Optional: Configures if an existing audio jack connection is kept alive.
     * @param keepAlive keep existing connection (default false)
     * @return Returns the used builder
     */
    public AudioJackBuilder keepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
        return this;
    }

    /**
     * Build the audio jack parameters object.
     * @return the built audio jack parameters
     * @throws java.lang.IllegalArgumentException - if the accessory family is null
     */
    public AccessoryParameters build() {
        // Checked at build time because the constructor accepts null. This is the only check, so
        // null locale and idleText pass through.
        if(accessoryFamily == null) {
            throw new IllegalArgumentException("Accessory Family cannot be null");
        }

        return new AccessoryParameters(this);
    }
}
