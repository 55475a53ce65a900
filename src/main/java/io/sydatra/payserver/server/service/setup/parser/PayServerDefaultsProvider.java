/*
 * Fills gaps and resolves conflicts in the raw configuration after deserialization, changing the
 * entries in place and returning the same lists. Server endpoints without a host get the default
 * host, and those without a port get a per-transport default port. Devices without an identifier
 * get a random one. Type and comlink are forced to agree on mock mode, and idle text is capped at
 * four lines.
 */
package io.sydatra.payserver.server.service.setup.parser;

import com.google.common.base.Strings;

import io.sydatra.payserver.bridge.model.server.DeviceComlink;
import io.sydatra.payserver.bridge.model.server.DeviceType;
import io.sydatra.payserver.bridge.netty.pipeline.Transport;
import io.sydatra.payserver.server.service.utils.Constant;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PayServerDefaultsProvider {

    private static final Logger logger = LoggerFactory.getLogger(PayServerDefaultsProvider.class);
    /**
     * Upper bound on the idle screen text lines kept per device.
     */
    private static final Integer MAX_IDLE_TEXT_LINES = 4;

    /**
     * Both lists are written back through the setters, although they are the same list objects
     * that were passed in.
     */
    public RawConfigFile provideDefaults(RawConfigFile rawConfigFile) {

        List<RawServerConfig> rawServerConfigs = getDefaultsForServerConfigs(rawConfigFile.getRawServerConfigs());
        List<RawDeviceConfig> rawDeviceConfigs = getDefaultsForDeviceConfigs(rawConfigFile.getRawDeviceConfigs());

        rawConfigFile.setRawServerConfigs(rawServerConfigs);
        rawConfigFile.setRawDeviceConfigs(rawDeviceConfigs);

        return rawConfigFile;
    }

    public List<RawDeviceConfig> getDefaultsForDeviceConfigs(List<RawDeviceConfig> rawDeviceConfigs) {
        for (RawDeviceConfig rawDeviceConfig : rawDeviceConfigs) {
            // Null or empty identifiers get a fresh random UUID, so such a device gets a different
            // identifier on every start.
            if (Strings.isNullOrEmpty(rawDeviceConfig.getIdentifier())) {
                String uuid = generateUUID();
                logger.warn("No identifier was configured for device named '" + rawDeviceConfig.getName() + "' ! Assigning " + uuid + "!");
                rawDeviceConfig.setIdentifier(uuid);
            }

            // Type is checked first. Either side set to MOCK makes both MOCK, so after this step
            // type and comlink are MOCK together or not at all.
            if (rawDeviceConfig.getType() == DeviceType.MOCK && rawDeviceConfig.getComlink() != DeviceComlink.MOCK) {
                logger.warn("The device with identifier '" + rawDeviceConfig.getIdentifier() + "' has 'type' set to 'MOCK'. Overriding with configuration for mock mode...");
                rawDeviceConfig.setComlink(DeviceComlink.MOCK);
            } else if (rawDeviceConfig.getType() != DeviceType.MOCK && rawDeviceConfig.getComlink() == DeviceComlink.MOCK) {
                logger.warn("The device with identifier '" + rawDeviceConfig.getIdentifier() + "' has 'comlink' set to 'MOCK'. Overriding with configuration for mock mode...");
                rawDeviceConfig.setType(DeviceType.MOCK);
            }

            // An empty list is left unchanged here, and the later mapping then skips setting idle
            // text. The list itself must not be null.
            if (rawDeviceConfig.getIdleText().isEmpty()) {
                logger.info("The device with identifier '" + rawDeviceConfig.getIdentifier() + "' has no idle screen text configured! Overriding with default idle screen message...");
            } else if (rawDeviceConfig.getIdleText().size() > MAX_IDLE_TEXT_LINES) {
                logger.info("The device with identifier '" + rawDeviceConfig.getIdentifier() + "' has too many idle screen texts configured! The server will use the first four provided idle screen texts!");
                // subList is a view of the configured list: with six lines configured, lines one
                // to four are kept.
                rawDeviceConfig.setIdleText(rawDeviceConfig.getIdleText().subList(0, MAX_IDLE_TEXT_LINES));
            }
        }

        return rawDeviceConfigs;
    }

    public List<RawServerConfig> getDefaultsForServerConfigs(List<RawServerConfig> serverConfigs) {
        for (RawServerConfig serverConfig : serverConfigs) {

            // Wrapping in Optional amounts to a null check on the host.
            if (!Optional.ofNullable(serverConfig.getHost()).isPresent()) {
                logger.warn("No host was configured for server endpoint " + serverConfig.getTransport() + "! Switching to localhost!");
                serverConfig.setHost(Constant.DEFAULT_HOST);
            }

            if (!Optional.ofNullable(serverConfig.getPort()).isPresent()) {

                // Transport must be non-null here. Only WEBSOCKET and FRAMED_TCP receive a
                // default, so any other transport keeps a null port.
                if (serverConfig.getTransport().equals(Transport.WEBSOCKET)) {
                    logger.warn("No port was configured for server endpoint " + serverConfig.getTransport() + "! Switching to 8080!");
                    serverConfig.setPort(Integer.valueOf(Constant.DEFAULT_WEBSOCKET_PORT));
                }

                if (serverConfig.getTransport().equals(Transport.FRAMED_TCP)) {
                    logger.warn("No port was configured for server endpoint " + serverConfig.getTransport() + "! Switching to 8081!");
                    serverConfig.setPort(Integer.valueOf(Constant.DEFAULT_TCP_PORT));
                }

            }
        }

        return serverConfigs;
    }

    private String generateUUID() {
        return UUID.randomUUID().toString();
    }
}
