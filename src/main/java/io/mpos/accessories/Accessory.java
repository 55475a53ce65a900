package io.mpos.accessories;

import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.parameters.AccessoryParameters;

import java.util.Locale;

/**
 * An accessory - a secondary device controlled by the application, useful for some special usages.
 * Possible usages are card insert/swipe or payment terminal. The accessory must be first connected and this is represented
 * by the {@link AccessoryConnectionState}.
 *
 * Depending on device it is possible to receive some events and ask for specific information regarding the accessory e.g. battery state and level, serial number
 *
 * Functions like {@link #getBatteryState()} represent an instant reading and the calling application may not assume this to be up-to-date.
 */
public interface Accessory {

    /**
     * @return The accessory details, like serial number, etc.
     */
    public AccessoryDetails getAccessoryDetails();


    /**
     * @return The accessory type, e.g. Miura Shuttle, Verifone Vipa, etc.
     */
    public AccessoryType getType();

    /**
     * Returns the family the accessory belongs to. The family decides whether transactions are
     * supported (AccessoryFamily.supportsTransactions) and which component types can be offered
     * through getAccessoryComponent (AccessoryFamily.supportsComponent). UNKNOWN reports support
     * for neither transactions nor any component, so callers should check the family before asking
     * for a component or starting a payment.
     */
    public AccessoryFamily getFamily();


    /**
     * Get the determined text the accessory should display on the screen in idle mode. The returned
     * array represents the lines on the screen.
     *
     * @return The text in the accessory's idle mode. Might be null if no lines are defined.
     */
    public String[] getIdleScreenText();

    /**
     * Set the text which the accessory should display on the screen in idle mode. The Passed
     * array represents the lines which the accessory should show on the screen.
     *
     * @param lines The text in the accessory's idle mode. Might be null if no default text is set.
     */
    public void setIdleScreenText(String[] lines);

    /**
     * @return The accessory locale. Null if no locale is set.
     */
    public Locale getLocale();

    /**
     * Sets the locale for the given accessory.
     * @param locale New locale.
     */
    public void setLocale(Locale locale);

    /**
     * Tries to get a component if it has been registered for the current {@link AccessoryFamily}
     *
     * @param type The wanted component as specified in the {@link AccessoryComponentType}
     * @return A component if found, type of the component depends on the input type.
     */
    public AccessoryComponent getAccessoryComponent(AccessoryComponentType type);


    /**
     * Gets the determined connection type of the accessory.
     * @return The connection type
     */
    public AccessoryConnectionType getConnectionType();

    /**
     * @return The current accessory connection state.
     */
    public AccessoryConnectionState getConnectionState();

    /**
     * @return The state of the device's battery, if available.
     */
    public AccessoryBatteryState getBatteryState();

    /**
     * @return The charge level of the battery.
     */
    public int getBatteryLevel();

    /**
     * @return The parameters used to initialize the accessory.
     */
    AccessoryParameters getAccessoryParameters();

    /**
     * Returns the last received card event.
     * @return The last received card event.
     */
    AccessoryCardEvent getLastCardEvent();
}
