/*
 * Builds the setup and runtime configuration once, in the constructor, from an injected
 * PayServerConfiguration, then returns those same instances on every load call. The setup
 * configuration gets only the server configs. The runtime configuration gets the device configs,
 * the signature-action flag, and the optional locale, location and maximum receipt line length.
 */
package io.sydatra.payserver.server.service.setup.config;

import io.sydatra.payserver.server.service.setup.config.model.RuntimeConfiguration;
import io.sydatra.payserver.server.service.setup.config.model.SetupConfiguration;
import io.sydatra.payserver.server.service.setup.parser.PayServerConfiguration;

import javax.inject.Inject;

public class FileConfigLoader implements ConfigLoader {

    private SetupConfiguration setupConfiguration;
    private RuntimeConfiguration runtimeConfiguration;

    @Inject
    public FileConfigLoader(PayServerConfiguration payServerConfiguration) {
        this.setupConfiguration = new SetupConfiguration();

        this.setupConfiguration.setServerConfigs(payServerConfiguration.getServerConfigs());

        this.runtimeConfiguration = new RuntimeConfiguration();
        this.runtimeConfiguration.setDeviceConfigs(payServerConfiguration.getDeviceConfigs());
        this.runtimeConfiguration.setEnableSignatureActions(payServerConfiguration.getEnableSignatureActions());
        // Optional values are copied only when present, so an absent locale, location or line
        // length leaves whatever value RuntimeConfiguration starts with.
        if (payServerConfiguration.getLocale().isPresent()) {
            this.runtimeConfiguration.setLocale(payServerConfiguration.getLocale().get());
        }
        if (payServerConfiguration.getLocation().isPresent()) {
            this.runtimeConfiguration.setLocation(payServerConfiguration.getLocation().get());
        }
        if (payServerConfiguration.getMaxReceiptLineLength().isPresent()) {
            this.runtimeConfiguration.setMaxReceiptLineLength(payServerConfiguration.getMaxReceiptLineLength().get());
        }
    }

    @Override
    public SetupConfiguration loadSetupConfiguration() {
        // Returns the same object each time, so a change one caller makes through its setters is
        // seen by every later caller.
        return this.setupConfiguration;
    }

    @Override
    public RuntimeConfiguration loadRuntimeConfiguration() {
        return this.runtimeConfiguration;
    }
}
