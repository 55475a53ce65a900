/*
 * Checks a parsed raw configuration and returns a Result that is either empty or carries a
 * PayServerError with a ConfigFileError code. Server endpoints are checked before devices. Device
 * checks run in this order: obsolete Ingenico type, required connection fields per comlink, then
 * unique identifiers. Each step stops at its first failing entry, and the first failing step's
 * error is the one returned, so later problems surface only after earlier ones are corrected. An
 * empty device list and long idle texts are only logged, never rejected.
 */
package io.sydatra.payserver.server.service.setup.parser.validator;

import com.google.common.base.Strings;

import io.sydatra.payserver.bridge.model.server.DeviceComlink;
import io.sydatra.payserver.bridge.model.server.DeviceType;
import io.sydatra.payserver.server.service.setup.parser.PayServerError;
import io.sydatra.payserver.server.service.setup.parser.RawConfigFile;
import io.sydatra.payserver.server.service.setup.parser.RawDeviceConfig;
import io.sydatra.payserver.server.service.setup.parser.RawServerConfig;
import io.sydatra.payserver.server.service.setup.parser.Result;
import io.sydatra.payserver.server.service.setup.parser.model.ConfigFileError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PayServerConfigurationValidator {

    private static final Logger logger = LoggerFactory.getLogger(PayServerConfigurationValidator.class);

    /**
     * rawConfigFile and both of its lists must be non-null, since the lists are read without null
     * checks. A helper's error is rewrapped into a fresh Result that carries the same error.
     */
    public Result<Void> validateSetupConfiguration(RawConfigFile rawConfigFile) {

        Result<Void> serverConfigsResult = validateServerConfigs(rawConfigFile.getRawServerConfigs());
        if (serverConfigsResult.getError().isPresent()) {
            return new Result<>(serverConfigsResult.getError().get());
        }

        Result<Void> deviceConfigsResult = validateDeviceConfigs(rawConfigFile.getRawDeviceConfigs());
        if (deviceConfigsResult.getError().isPresent()) {
            return new Result<>(deviceConfigsResult.getError().get());
        }

        // A Result built with no arguments is what callers see as success when they check
        // getError().
        return new Result<>();
    }

    private Result<Void> validateServerConfigs(List<RawServerConfig> rawServerConfigs) {
        Result<Void> serverConfigsResult = new Result<>();
        // Only an empty list fails; the contents of each server entry are not inspected here.
        if (rawServerConfigs.isEmpty()) {
            PayServerError<ConfigFileError> configFileError = new PayServerError<>("Configuration has no server endpoints configured. " +
                    "You must add at least one endpoint to start the server.",ConfigFileError.SERVER_ENDPOINT_MISSING);
            serverConfigsResult = new Result<>();
            serverConfigsResult.setError(configFileError);
        }
        return serverConfigsResult;
    }

    private Result<Void> validateDeviceConfigs(List<RawDeviceConfig> rawDeviceConfigs) {

        // An empty device list is not an error: it only logs a warning, and the later checks then
        // pass trivially.
        if (rawDeviceConfigs.isEmpty()) {
            logger.warn("There are no devices configured. Please make sure to add at least one device in order to accept new payments.");
        }

        // Ingenico device is no longer supported
        Optional<RawDeviceConfig> obsoleteDevice = rawDeviceConfigs.stream()
                .filter(rawDeviceConfig -> rawDeviceConfig.getType() == DeviceType.INGENICO)
                .findFirst();
        // Only the first INGENICO entry is reported, even when several exist; its identifier and
        // name go into the message.
        if (obsoleteDevice.isPresent()) {
            RawDeviceConfig rawDeviceConfig = obsoleteDevice.get();
            return buildError(String.format("Ingenico devices are no longer supported. Device identifier: '%s', name '%s'.",
                    rawDeviceConfig.getIdentifier(), rawDeviceConfig.getName()), ConfigFileError.DEVICE_INVALID);
        }

        // log if device idle text exceeds 20 characters
        rawDeviceConfigs.forEach(rawDeviceConfig -> {
            // Idle texts are optional; over-long entries are only logged at info level and never
            // fail validation, e.g. a 25-character text logs its length as 25.
            if (rawDeviceConfig.getIdleText() != null) {
                rawDeviceConfig.getIdleText().stream()
                        .filter(idleText -> idleText.length() > 20)
                        .forEach(idleText -> logger.info("Idle text message '" + idleText + "' has more than 20 characters (" + idleText.length() + ")"));
            }
        });

        // Comlink checks run before the duplicate check, so a device missing its port is reported
        // even if its identifier is also duplicated.
        Result<Void> result = validateDeviceConfigByComlink(rawDeviceConfigs);
        if (result.getError().isPresent()) {
            return result;
        }

        return validateDeviceConfigByIdentifiers(rawDeviceConfigs);
    }

    /**
     * Detects repeated identifiers with a HashMap keyed by identifier. For ids t1, t2, t1, the
     * third entry hits containsKey, and the error lists the first and third configs through their
     * toString. Because HashMap accepts a null key, two devices with no identifier also count as
     * duplicates.
     */
    private Result<Void> validateDeviceConfigByIdentifiers(List<RawDeviceConfig> rawDeviceConfigs) {
        Result<Void> result = new Result<>();
        Map<String, RawDeviceConfig> idToYamlConfigMap = new HashMap<>();
        for (RawDeviceConfig rawDeviceConfig : rawDeviceConfigs) {
            if (idToYamlConfigMap.containsKey(rawDeviceConfig.getIdentifier())) {
                result = buildError(String.format("There are two devices with the same identifier:\n%s\n%s",
                        idToYamlConfigMap.get(rawDeviceConfig.getIdentifier()),
                        rawDeviceConfig),
                        ConfigFileError.DEVICE_INVALID);
                // Stop at the first duplicate so that only one pair is reported.
                break;
            }
            idToYamlConfigMap.put(rawDeviceConfig.getIdentifier(), rawDeviceConfig);
        }

        return result;
    }

    /**
     * Required fields depend on the comlink: BLUETOOTH and USB need a port, WIFI needs both remote
     * and port, and any other comlink value passes without field checks. Strings.isNullOrEmpty
     * treats null and "" as missing, but a whitespace-only value passes.
     */
    private Result<Void> validateDeviceConfigByComlink(List<RawDeviceConfig> rawDeviceConfigs) {
        Result<Void> result = new Result<>();
        for (RawDeviceConfig rawDeviceConfig : rawDeviceConfigs) {
            DeviceComlink comlink = rawDeviceConfig.getComlink();

            if (rawDeviceConfig.getComlink().equals(DeviceComlink.BLUETOOTH)) {
                if (Strings.isNullOrEmpty(rawDeviceConfig.getPort())) {
                    result = buildError(String.format("The device with identifier '%s' and name '%s' has no 'port' configured.",
                            rawDeviceConfig.getIdentifier(), rawDeviceConfig.getName()),
                            ConfigFileError.DEVICE_INVALID);
                    break;
                }
            } else if (comlink.equals(DeviceComlink.USB)) {
                if (Strings.isNullOrEmpty(rawDeviceConfig.getPort())) {
                    result = buildError(String.format("The device with identifier '%s' and name '%s' has no 'port' configured.",
                            rawDeviceConfig.getIdentifier(), rawDeviceConfig.getName()),
                            ConfigFileError.DEVICE_INVALID);
                    break;
                }
            } else if (comlink.equals(DeviceComlink.WIFI)) {
                // Remote is checked first, so a WIFI device lacking both fields reports only the
                // missing remote.
                if (Strings.isNullOrEmpty(rawDeviceConfig.getRemote())) {
                    result = buildError(String.format("The device with identifier '%s' and name '%s' has no 'remote' configured.",
                            rawDeviceConfig.getIdentifier(), rawDeviceConfig.getName()),
                            ConfigFileError.DEVICE_INVALID);
                    break;
                }

                if (Strings.isNullOrEmpty(rawDeviceConfig.getPort())) {
                    result = buildError(String.format("The device with identifier '%s' and name '%s' has no 'port' configured.",
                            rawDeviceConfig.getIdentifier(), rawDeviceConfig.getName()),
                            ConfigFileError.DEVICE_INVALID);
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Shared helper that wraps a message and code into a failed Result.
     */
    private Result<Void> buildError(String message, ConfigFileError errorCode) {
        PayServerError<ConfigFileError> error = new PayServerError<>(message, errorCode);
        return new Result<>(error);
    }
}
