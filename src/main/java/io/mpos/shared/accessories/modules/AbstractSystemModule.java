/*
 * An abstract module for an accessory's system functions, where each method returns void and
 * reports through its own listener type. The constructor passes the accessory on to
 * AbstractModule. The three install calls each take a list of WhitelistAccessoryRequirement, while
 * the information, configuration, initialize and restart calls take only a listener.
 */
package io.mpos.shared.accessories.modules;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.modules.listener.SystemGetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;
import io.mpos.shared.accessories.modules.listener.SystemInitializeListener;
import io.mpos.shared.accessories.modules.listener.SystemRestartListener;
import io.mpos.shared.accessories.modules.listener.SystemSetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemSetSoftwareListener;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;

import java.util.List;

/**
 * Base for an accessory's system functions: information, installed configuration, installing
 * configuration, software and firmware, initializing and restarting. Every call answers through
 * the listener it is given.
 */
public abstract class AbstractSystemModule extends AbstractModule {

    public AbstractSystemModule(final PaymentAccessory accessory) {
        super(accessory);
    }

    public abstract void getInformation(SystemGetInformationListener listener);

    public abstract void getConfiguration(SystemGetConfigurationListener listener);

    /**
     * Configuration requirements are passed as a list, so several can be handled in one call.
     */
    public abstract void setConfiguration(List<WhitelistAccessoryRequirement> accessoryConfigurationRequirements, SystemSetConfigurationListener listener);

    public abstract void setSoftware(List<WhitelistAccessoryRequirement> accessorySoftwareRequirements, SystemSetSoftwareListener listener);

    /**
     * Firmware uses the same SystemSetSoftwareListener as setSoftware, so the listener's type does
     * not show which of the two it serves.
     */
    public abstract void setFirmware(List<WhitelistAccessoryRequirement> accessoryFirmwareRequirements, SystemSetSoftwareListener listener);

    public abstract void initialize(SystemInitializeListener listener);

    public abstract void restart(SystemRestartListener listener);
}
