/*
 * Reads the configuration file as UTF-8 text, deserializes it with the injected ObjectMapper,
 * fills defaults and validates it. The first failure stops it with a logged ServerSetupException.
 * Loading and validation report problems as a Result carrying either content or a PayServerError,
 * which parseConfigurationFile unwraps. A separate call, mapYamlToPayServerConfiguration, then
 * copies the returned raw model into a PayServerConfiguration, converting device and server
 * entries and turning update timings into milliseconds. The class keeps only the three
 * collaborators set in the constructor.
 */
package io.sydatra.payserver.server.service.setup.parser;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.sydatra.payserver.server.exception.ServerSetupException;
import io.sydatra.payserver.server.service.setup.config.model.DeviceConfig;
import io.sydatra.payserver.server.service.setup.config.model.PeriodicalTerminalUpdateSettings;
import io.sydatra.payserver.server.service.setup.config.model.ServerConfig;
import io.sydatra.payserver.server.service.setup.config.model.TransactionsSettings;
import io.sydatra.payserver.server.service.setup.parser.validator.PayServerConfigurationValidator;

import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.logging.log4j.core.util.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PayServerParser {

    private static final Logger logger = LoggerFactory.getLogger(PayServerParser.class);

    private ObjectMapper objectMapper;

    private PayServerConfigurationValidator payServerConfigurationValidator;

    private PayServerDefaultsProvider payServerDefaultsProvider;

    public PayServerParser(PayServerConfigurationValidator payServerConfigurationValidator, ObjectMapper objectMapper,
                           PayServerDefaultsProvider payServerDefaultsProvider) {
        this.payServerConfigurationValidator = payServerConfigurationValidator;
        this.objectMapper = objectMapper;
        this.payServerDefaultsProvider = payServerDefaultsProvider;
    }

    /**
     * Defaults are applied during loading, before validation, so the validator sees the filled-in
     * identifiers, hosts and ports.
     */
    public RawConfigFile parseConfigurationFile(String configurationFileName) {
        Result<RawConfigFile> yamlConfigFileResult = loadFile(configurationFileName);

        if (yamlConfigFileResult.getError().isPresent()) {
            // logErrorAndThrow always throws, so execution only goes on when there is no error.
            logErrorAndThrow(yamlConfigFileResult.getError());
        }

        // The validator's Result<Void> carries no content; only whether an error is present
        // matters.
        Result<Void> validatedServerConfig = payServerConfigurationValidator.validateSetupConfiguration(yamlConfigFileResult.getContent().get());

        if (validatedServerConfig.getError().isPresent()) {
            logErrorAndThrow(validatedServerConfig.getError());
        }

        logger.info("Successfully loaded configuration file!");
        return yamlConfigFileResult.getContent().get();
    }

    /**
     * Takes an Optional so it can be passed getError() directly; when it is empty, the generic
     * reason and a null cause are used. It logs before throwing, so the reason reaches the log
     * even if the exception is caught higher up.
     */
    private void logErrorAndThrow(Optional<PayServerError> payServerError) {
        String reason = "Problem with parsing file";
        Exception exception = null;

        if (payServerError.isPresent()) {
            PayServerError<?> serverError = payServerError.get();
            reason = serverError.getReason();
            Optional<Exception> serverErrorException = serverError.getException();
            if(serverErrorException.isPresent()) {
                exception = serverErrorException.get();
            }
        }

        logger.error(reason, exception);
        throw new ServerSetupException(reason, exception);
    }

    /**
     * Expects the model returned by parseConfigurationFile. Each device and server entry is copied
     * into its own list. Transaction, locale, location, receipt, remote logging and update
     * settings are then copied from the settings and information sections.
     */
    public PayServerConfiguration mapYamlToPayServerConfiguration(RawConfigFile rawConfigFile) {
        PayServerConfiguration payServerConfiguration = new PayServerConfiguration();
        List<DeviceConfig> deviceConfigs = new ArrayList<>();
        List<ServerConfig> serverConfigs = new ArrayList<>();

        for (RawDeviceConfig rawDeviceConfig : rawConfigFile.getRawDeviceConfigs()) {
            deviceConfigs.add(getDeviceConfig(rawDeviceConfig));
        }

        for (RawServerConfig rawServerConfig : rawConfigFile.getRawServerConfigs()) {
            serverConfigs.add(getServerConfig(rawServerConfig));
        }

        TransactionsSettings transactionsSettings = rawConfigFile.getSettings().getTransactionsSettings();
        PeriodicalTerminalUpdateSettings periodicalTerminalUpdateSettings = rawConfigFile.getSettings().getPeriodicalTerminalUpdateSettings();

        payServerConfiguration.setDeviceConfigs(deviceConfigs);
        payServerConfiguration.setServerConfigs(serverConfigs);
        payServerConfiguration.setEnableSignatureActions(transactionsSettings.isEnableSignatureActions());
        payServerConfiguration.setEnableAutoReversals(transactionsSettings.isEnableAutoReversals());
        payServerConfiguration.setEnablePeriodicalTerminalUpdateCheck(rawConfigFile.getSettings().getPeriodicalTerminalUpdateSettings().getEnabled());
        payServerConfiguration.setLocale(rawConfigFile.getSettings().getLocale());
        payServerConfiguration.setLocation(rawConfigFile.getInformation().getLocation());
        payServerConfiguration.setRemoteLogConfig(RemoteLogFactory.create(rawConfigFile.getRemoteLogConfig()));
        payServerConfiguration.setMaxReceiptLineLength(rawConfigFile.getSettings().getReceiptSettings().getMaxLineLength());
        // The long literals make this long arithmetic, turning minutes into milliseconds: 15
        // minutes gives 15 * 60 * 1000 = 900000.
        payServerConfiguration.setPeriodicalUpdatePeriod(periodicalTerminalUpdateSettings.getPeriodMinutes() * 60L * 1000L);
        payServerConfiguration.setPeriodicalUpdateDelay(periodicalTerminalUpdateSettings.getDelayMinutes() * 60L * 1000L);

        return payServerConfiguration;
    }

    /**
     * Copies the four fields unchanged; any host or port defaulting has already happened during
     * loading.
     */
    private ServerConfig getServerConfig(RawServerConfig rawServerConfig) {
        ServerConfig serverConfig = new ServerConfig();

        serverConfig.setHost(rawServerConfig.getHost());
        serverConfig.setProtocol(rawServerConfig.getProtocol());
        serverConfig.setTransport(rawServerConfig.getTransport());
        serverConfig.setPort(rawServerConfig.getPort());

        return serverConfig;
    }

    private DeviceConfig getDeviceConfig(RawDeviceConfig rawDeviceConfig) {
        DeviceConfig deviceConfig = new DeviceConfig();

        deviceConfig.setType(rawDeviceConfig.getType());
        deviceConfig.setRemote(rawDeviceConfig.getRemote());
        deviceConfig.setComlink(rawDeviceConfig.getComlink());
        deviceConfig.setIdentifier(rawDeviceConfig.getIdentifier());
        deviceConfig.setName(rawDeviceConfig.getName());
        deviceConfig.setPort(rawDeviceConfig.getPort());
        deviceConfig.setSecondaryPort(rawDeviceConfig.getSecondaryPort());
        deviceConfig.setKeepAlive(rawDeviceConfig.getKeepAlive());
        // Idle text is set only when lines were configured; otherwise DeviceConfig keeps its
        // initial value for that field.
        if (!rawDeviceConfig.getIdleText().isEmpty()) {
            deviceConfig.setIdleScreenText(rawDeviceConfig.getIdleText());
        }

        return deviceConfig;
    }

    /**
     * Returns a Result instead of throwing, so parseConfigurationFile decides how to report the
     * problem. Jackson's mapping and parse exceptions are themselves IOExceptions, so they are
     * caught first. Every other IOException from reading gets the not-found reason.
     */
    private Result<RawConfigFile> loadFile(String fileName) {
        logger.info("Start loading config file={}", fileName);
        Result<RawConfigFile> yamlConfigFileResult = null;

        try {
            String content = getTextFileContent(fileName);

            // The full file text is logged at info level before parsing, so it appears even when
            // parsing then fails.
            logger.info("Raw config file: \n" + content);

            // The file is read as UTF-8, whatever the platform charset, and the mapper reads the
            // String directly, so the text is not re-encoded into bytes.
            RawConfigFile rawConfigFile = objectMapper.readValue(content, RawConfigFile.class);
            // Defaults are applied before the model is wrapped, so every successful Result already
            // carries them.
            RawConfigFile rawConfigFileWithDefaults = payServerDefaultsProvider.provideDefaults(rawConfigFile);
            yamlConfigFileResult = new Result<>(rawConfigFileWithDefaults);
        } catch (JsonMappingException | JsonParseException jsonException) {
            PayServerError payServerError = new PayServerError<>(jsonException);
            payServerError.setReason("Unable to parse configuration file (" + fileName + ")");
            yamlConfigFileResult = new Result<>(payServerError);
        } catch (IOException ioException) {
            PayServerError payServerError = new PayServerError<>(ioException);
            payServerError.setReason("Configuration file (" + fileName + ") was not found");
            yamlConfigFileResult = new Result<>(payServerError);
        }

        return yamlConfigFileResult;
    }

    /**
     * try-with-resources closes the reader whether reading succeeds or throws.
     */
    private String getTextFileContent(String fileName) throws IOException {
        try (FileReader fileReader = new FileReader(fileName, StandardCharsets.UTF_8)) {
            return IOUtils.toString(fileReader);
        }
    }

}
