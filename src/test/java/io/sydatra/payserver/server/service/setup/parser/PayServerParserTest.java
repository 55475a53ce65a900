/*
 * Checks configuration parsing the way the server does it: the YAML is written to a temporary
 * file, read with a YAML mapper that maps snake-case keys to camel-case properties, and turned
 * into a PayServerConfiguration. One test checks the values filled in when the file leaves them
 * out; the other checks that each invalid file throws a ServerSetupException whose message gives
 * the reason.
 */
package io.sydatra.payserver.server.service.setup.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;
import io.sydatra.payserver.bridge.model.server.DeviceComlink;
import io.sydatra.payserver.bridge.model.server.DeviceType;
import io.sydatra.payserver.server.exception.ServerSetupException;
import io.sydatra.payserver.server.service.setup.config.model.DeviceConfig;
import io.sydatra.payserver.server.service.setup.parser.validator.PayServerConfigurationValidator;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The configuration file's defaults and validation, parsed as Server.main parses it. */
class PayServerParserTest {

    @TempDir
    Path dir;

    /**
     * Each call overwrites the same config.yaml in this test's temporary folder, so parses within
     * one test do not mix.
     */
    private PayServerConfiguration parse(String yaml) throws Exception {
        Path file = dir.resolve("config.yaml");
        Files.writeString(file, yaml);
        ObjectMapper yamlMapper = new YAMLMapper();
        // Without this naming strategy, keys such as idle_text and period_minutes would not reach
        // their camel-case properties.
        yamlMapper.setPropertyNamingStrategy(PropertyNamingStrategy.CAMEL_CASE_TO_LOWER_CASE_WITH_UNDERSCORES);
        PayServerParser parser = new PayServerParser(new PayServerConfigurationValidator(), yamlMapper, new PayServerDefaultsProvider());
        return parser.mapYamlToPayServerConfiguration(parser.parseConfigurationFile(file.toString()));
    }

    @Test
    void defaultsFillHostPortIdentifierAndMockMode() throws Exception {
        PayServerConfiguration configuration = parse(String.join("\n",
                "server:",
                "  - protocol: P3",
                "    transport: WEBSOCKET",
                "  - protocol: P3",
                "    transport: FRAMED_TCP",
                "devices:",
                "  - name: counter",
                "    type: VERIFONE",
                "    comlink: MOCK",
                "    idle_text: [a, b, c, d, e]",
                "settings:",
                "  periodical-terminal-update:",
                "    period_minutes: 5",
                ""));
        // Host and port are left out for both endpoints; they get localhost, and 8080 and 8081 in
        // the order the endpoints are listed.
        assertEquals("localhost", configuration.getServerConfigs().get(0).getHost());
        assertEquals(8080, configuration.getServerConfigs().get(0).getPort());
        assertEquals(8081, configuration.getServerConfigs().get(1).getPort());
        DeviceConfig device = configuration.getDeviceConfigs().get(0);
        // The device has no identifier in the file, so one is generated for it.
        assertFalse(device.getIdentifier().isEmpty());
        // The MOCK comlink turns the VERIFONE type into MOCK as well.
        assertEquals(DeviceType.MOCK, device.getType());
        assertEquals(DeviceComlink.MOCK, device.getComlink());
        // Five idle lines are given and four are kept.
        assertEquals(4, device.getIdleScreenText().get().size());
        // Five minutes becomes 5 × 60 × 1000 = 300000 milliseconds.
        assertEquals(5 * 60 * 1000L, configuration.getPeriodicalUpdatePeriod());
    }

    @Test
    void invalidFilesStopTheStartWithTheirReason() {
        assertEquals("Configuration file (" + dir.resolve("missing.yaml") + ") was not found",
                assertThrows(ServerSetupException.class, () -> {
                    ObjectMapper yamlMapper = new YAMLMapper();
                    // Only the file lookup runs here, so the error comes before any mapping or
                    // validation, and its message names the full path.
                    new PayServerParser(new PayServerConfigurationValidator(), yamlMapper, new PayServerDefaultsProvider())
                            .parseConfigurationFile(dir.resolve("missing.yaml").toString());
                }).getMessage());
        assertTrue(assertThrows(ServerSetupException.class, () -> parse("devices: []\n"))
                .getMessage().startsWith("Configuration has no server endpoints configured."));
        String endpoint = "server:\n  - transport: FRAMED_TCP\n    protocol: P3\n";
        // A device of type INGENICO is rejected even though all its other fields are filled.
        assertTrue(assertThrows(ServerSetupException.class, () -> parse(endpoint
                + "devices:\n  - identifier: i1\n    name: old\n    type: INGENICO\n    comlink: USB\n    port: COM1\n"))
                .getMessage().startsWith("Ingenico devices are no longer supported."));
        // A WIFI device with a port but no remote is refused, and the message names both its
        // identifier and its name.
        assertEquals("The device with identifier 'w1' and name 'wifi' has no 'remote' configured.",
                assertThrows(ServerSetupException.class, () -> parse(endpoint
                        + "devices:\n  - identifier: w1\n    name: wifi\n    type: VERIFONE\n    comlink: WIFI\n    port: '16107'\n"))
                        .getMessage());
        // Two devices that share an identifier are refused even when their names differ.
        assertTrue(assertThrows(ServerSetupException.class, () -> parse(endpoint
                + "devices:\n  - {identifier: same, name: a, type: MOCK}\n  - {identifier: same, name: b, type: MOCK}\n"))
                .getMessage().startsWith("There are two devices with the same identifier"));
    }
}
