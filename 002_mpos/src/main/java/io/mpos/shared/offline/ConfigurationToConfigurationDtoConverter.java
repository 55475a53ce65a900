/*
 * Flattens a live Configuration into a LocalConfigurationDto made only of strings, maps and lists,
 * the form read back by ConfigurationDtoToConfigurationConverter. Merchant details, processing
 * options and whitelist accessories are each converted by their own branch of private helpers.
 * Enum keys and values become strings through the serializers or DTOConversionHelper. Entries
 * whose key serializes to null are skipped, and missing sections are written as null. Accepted
 * currencies are keyed by enum name() on both sides, so they survive a round trip by constant
 * name.
 */
package io.mpos.shared.offline;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.offline.dto.LocalConfigurationDto;
import io.mpos.shared.processors.sydatra.services.offline.dto.BackendConfigurationMerchantDetailsDTO;
import io.mpos.shared.processors.sydatra.services.response.DTOConversionHelper;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendAccessoryFileDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendProcessingOptionsDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendWhitelistReaderDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendWhitelistReaderDetailsDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendWhitelistReaderRequiredEntitiesDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.AccessoryTypeSerializer;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.PaymentDetailsSourceSerializer;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.ProcessingOptionsSerializers;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.WhitelistAccessorySerializers;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.provider.configuration.MerchantDetails;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.transactions.Currency;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class ConfigurationToConfigurationDtoConverter {

    private final DTOConversionHelper dtoConversionHelper;

    public ConfigurationToConfigurationDtoConverter(DTOConversionHelper dtoConversionHelper) {
        this.dtoConversionHelper = dtoConversionHelper;
    }

    /**
     * The configuration argument must not be null. Each of its three sections may be null and is
     * handled on its own.
     */
    public LocalConfigurationDto createConfigurationDto(Configuration configuration) {
        Optional<BackendConfigurationMerchantDetailsDTO> merchantDetailsDTO = Optional.ofNullable(configuration.getMerchantDetails())
                .map(this::createMerchantDetailsDto);
        Optional<BackendProcessingOptionsDTO> processingOptionsDTO = Optional.ofNullable(configuration.getProcessingOptionsContainer())
                .map(this::createProcessingOptionsDto);
        // A null accessory set is treated as empty.
        List<BackendWhitelistReaderDTO> whitelistReaderDTOS = Optional.ofNullable(configuration.getWhitelistAccessories())
                .orElse(Collections.emptySet()).stream()
                .map(this::createWhitelistReaderDto)
                .collect(Collectors.toList());

        return new LocalConfigurationDto(
                merchantDetailsDTO.orElse(null),
                processingOptionsDTO.orElse(null),
                whitelistReaderDTOS.isEmpty() ? null : whitelistReaderDTOS
        );
    }

    /**
     * Each section is set only when its source is non-null. Otherwise the DTO field keeps its
     * default from the BackendProcessingOptionsDTO constructor. Defaults are keyed by source
     * string, and schemes nest scheme string, then source string, then options.
     */
    private BackendProcessingOptionsDTO createProcessingOptionsDto(ProcessingOptionsContainer processingOptionsContainer) {
        BackendProcessingOptionsDTO result = new BackendProcessingOptionsDTO();

        // Defaults
        if (processingOptionsContainer.getSourceSpecificOptions() != null) {
            Map<String, BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO> backendProcessingOptionsMapDto = createBackendProcessingOptionsMapDto(processingOptionsContainer.getSourceSpecificOptions());
            result.setDefaults(backendProcessingOptionsMapDto);
        }

        // Schemes
        if (processingOptionsContainer.getSourceAndSchemeSpecificOptions() != null) {
            Map<String, Map<String, BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO>> schemes = new HashMap<>();
            for (Map.Entry<PaymentDetailsScheme, Map<PaymentDetailsSource, ProcessingOptions>> entry : processingOptionsContainer.getSourceAndSchemeSpecificOptions().entrySet()) {
                // Schemes that DTOConversionHelper cannot turn into a string are left out of the
                // map entirely, along with all their source options.
                String schemeString = dtoConversionHelper.createPaymentDetailsSchemeString(entry.getKey());

                if (schemeString != null) {
                    schemes.put(schemeString, createBackendProcessingOptionsMapDto(entry.getValue()));
                }

            }
            result.setSchemes(schemes);
        }

        // Features
        if (processingOptionsContainer.getFeatures() != null) {
            List<String> features = new ArrayList<>();
            for (ProcessingOptions.Feature feature : processingOptionsContainer.getFeatures()) {
                // Features whose serializer returns null are skipped, so the list holds only
                // serializable features.
                String serializedFeature = ProcessingOptionsSerializers.getFeatureSerializer().serialize(feature);
                if (serializedFeature != null) {
                    features.add(serializedFeature);
                }
            }
            result.setFeatures(features);
        }

        // Accessory behaviors
        if (processingOptionsContainer.getAccessoryBehaviors() != null) {
            // Unlike features, behaviors are not filtered, so a null serialization would appear as
            // a null list element.
            result.setBehavior(processingOptionsContainer.getAccessoryBehaviors().stream()
                    .map(ProcessingOptionsSerializers.getBehaviorSerializer()::serialize)
                    .collect(Collectors.toList()));
        }

        return result;
    }

    /**
     * Keys come from PaymentDetailsSourceSerializer, and sources it cannot serialize are skipped.
     * The map must be non-null, and each value is passed on and must be non-null too.
     */
    private Map<String, BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO> createBackendProcessingOptionsMapDto(Map<PaymentDetailsSource, ProcessingOptions> schemeMap) {
        Map<String, BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO> result = new HashMap<>();

        for (Map.Entry<PaymentDetailsSource, ProcessingOptions> entry : schemeMap.entrySet()) {
            String schemeString = PaymentDetailsSourceSerializer.getInstance().serialize(entry.getKey());
            if (schemeString != null) {
                result.put(schemeString, createBackendProcessingOptionsSchemeDto(entry.getValue()));
            }
        }


        return result;
    }

    private BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO createBackendProcessingOptionsSchemeDto(ProcessingOptions processingOptions) {
        BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO result = new BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO();

        // Status and CVM are serialized, while the numeric and boolean fields below are copied as
        // they are.
        result.setStatus(ProcessingOptionsSerializers.getStatusSerializer().serialize(processingOptions.getStatus()));
        result.setCvm(ProcessingOptionsSerializers.getCVMSerializer().serialize(processingOptions.getCvm()));
        result.setNoCvmLimit(processingOptions.getNoCvmLimit());
        result.setCoBrandingSupported(processingOptions.isCoBrandingSupported());

        // A fallback DTO is always attached, even when both fallback values are null, so readers
        // always find a fallback object.
        BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeFallbackDTO fallback = new BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeFallbackDTO();
        fallback.setStatus(ProcessingOptionsSerializers.getStatusSerializer().serialize(processingOptions.getFallbackStatus()));
        fallback.setRequiredRetries(processingOptions.getFallbackRequiredRetries());
        result.setFallback(fallback);

        return result;
    }

    /**
     * The details object is always attached. Each optional part is filled only when its source
     * data is present.
     */
    private BackendWhitelistReaderDTO createWhitelistReaderDto(WhitelistAccessory whitelistAccessory) {
        BackendWhitelistReaderDTO result = new BackendWhitelistReaderDTO();

        result.setIdentifier(whitelistAccessory.getIdentifier());
        result.setModel(AccessoryTypeSerializer.getInstance().serialize(whitelistAccessory.getType()));
        result.setStatus(whitelistAccessory.getStatus());

        BackendWhitelistReaderDetailsDTO details = new BackendWhitelistReaderDetailsDTO();

        details.setSerialNo(whitelistAccessory.getSerialNumber());
        if (whitelistAccessory.getTransactionCounter() != null) {
            // The transaction counter is stored as its toString() text, and a null counter leaves
            // the field unset.
            details.setTransactionCounter(whitelistAccessory.getTransactionCounter().toString());
        }
        // A required-software block needs both the requirement list and the current version. If
        // either is missing, the block is left out. The firmware and configuration blocks below
        // follow the same rule.
        if(whitelistAccessory.getRequiredSoftware() != null && whitelistAccessory.getSoftwareVersion() != null) {
            details.setRequiredSoftware(createWhitelistReaderRequirementEntitiesDto(whitelistAccessory.getSoftwareVersion(), whitelistAccessory.getRequiredSoftware()));
        }
        if(whitelistAccessory.getRequiredFirmware() != null && whitelistAccessory.getFirmwareVersion() != null) {
            details.setRequiredFirmware(createWhitelistReaderRequirementEntitiesDto(whitelistAccessory.getFirmwareVersion(), whitelistAccessory.getRequiredFirmware()));
        }
        if(whitelistAccessory.getRequiredConfiguration() != null && whitelistAccessory.getConfigurationVersion() != null) {
            details.setRequiredConfiguration(createWhitelistReaderRequirementEntitiesDto(whitelistAccessory.getConfigurationVersion(), whitelistAccessory.getRequiredConfiguration()));
        }
        if (whitelistAccessory.getEncryptionStatus() != null) {
            details.setEncryptionStatus(WhitelistAccessorySerializers.getEncryptionStatusSerializer().serialize(whitelistAccessory.getEncryptionStatus()));
        }
        if (whitelistAccessory.getRequiredEncryption() != null) {
            // The EnumSet is written as constant names.
            details.setRequiredEncryption(createRequiredEncryptions(whitelistAccessory.getRequiredEncryption()));
        }
        if (whitelistAccessory.getTerminalIds() != null) {
            // Scheme keys go through the same helper as acquirer IDs.
            details.setTerminalIds(createTerminalIds(whitelistAccessory.getTerminalIds()));
        }

        result.setDetails(details);

        return result;
    }

    /**
     * Scheme keys come from DTOConversionHelper, and schemes it maps to null are dropped. Terminal
     * ID values are copied as they are.
     */
    private Map<String, String> createTerminalIds(Map<PaymentDetailsScheme, String> terminalIds) {
        Map<String, String> result = new HashMap<>();

        for (Map.Entry<PaymentDetailsScheme, String> entry : terminalIds.entrySet()) {
            String key = this.dtoConversionHelper.createPaymentDetailsSchemeString(entry.getKey());
            String value = entry.getValue();

            if (key != null) {
                result.put(key, value);
            }
        }

        return result;
    }

    /**
     * Each entry is the constant's name(), in EnumSet iteration order, which is the declaration
     * order of the enum. An empty set gives an empty list.
     */
    private List<String> createRequiredEncryptions(EnumSet<WhitelistAccessory.RequiredEncryption> requiredEncryption) {
        List<String> result = new ArrayList<>();

        for (WhitelistAccessory.RequiredEncryption encryption : requiredEncryption) {
            result.add(encryption.name());
        }

        return result;
    }

    /**
     * The files map is keyed by requirement name, so if two requirements share a name, the later
     * one overwrites the earlier.
     */
    private BackendWhitelistReaderRequiredEntitiesDTO createWhitelistReaderRequirementEntitiesDto(String version, List<WhitelistAccessoryRequirement> whitelistAccessoryRequirementList) {
        BackendWhitelistReaderRequiredEntitiesDTO result = new BackendWhitelistReaderRequiredEntitiesDTO();

        result.setVersion(version);

        Map<String, BackendAccessoryFileDTO> version2FileMap = new HashMap<>();

        for (WhitelistAccessoryRequirement whitelistAccessoryRequirement : whitelistAccessoryRequirementList) {
            String name = whitelistAccessoryRequirement.getName();

            BackendAccessoryFileDTO file = new BackendAccessoryFileDTO();
            file.setVersion(whitelistAccessoryRequirement.getVersion());

            if (whitelistAccessoryRequirement.getMd5() != null) {
                // The MD5 and SHA-256 strings pass through ByteHelper.fromHexString and then
                // Helper.encodeBase64. The signature below is already bytes and is only
                // Base64-encoded, while data is copied unchanged.
                file.setMd5(Helper.encodeBase64(ByteHelper.fromHexString(whitelistAccessoryRequirement.getMd5())));
            }
            if (whitelistAccessoryRequirement.getSha256() != null) {
                file.setSha256(Helper.encodeBase64(ByteHelper.fromHexString(whitelistAccessoryRequirement.getSha256())));
            }
            if (whitelistAccessoryRequirement.getData() != null) {
                file.setData(whitelistAccessoryRequirement.getData());
            }
            if (whitelistAccessoryRequirement.getSignature() != null) {
                file.setSignature(Helper.encodeBase64(whitelistAccessoryRequirement.getSignature()));
            }

            version2FileMap.put(name, file);
        }

        result.setFiles(version2FileMap);

        return result;
    }

    /**
     * A null input returns null, and the acquirer-ID and currency helpers pass null through in the
     * same way.
     */
    private BackendConfigurationMerchantDetailsDTO createMerchantDetailsDto(MerchantDetails merchantDetails) {
        if (merchantDetails == null) {
            return null;
        }

        return new BackendConfigurationMerchantDetailsDTO(
                merchantDetails.getPublicName(),
                merchantDetails.getAddress(),
                merchantDetails.getZip(),
                merchantDetails.getCity(),
                merchantDetails.getCountry(),
                merchantDetails.getContact(),
                merchantDetails.getAdditionalInformation(),
                createMerchantAcquirerIds(merchantDetails.getAcquirerIdentifiers()),
                createAcceptedCurrenciesDto(merchantDetails.getAcceptedCurrencies())
        );
    }

    /**
     * Scheme keys come from DTOConversionHelper. Unserializable schemes are dropped, and values,
     * including nulls, are copied as they are.
     */
    private Map<String, String> createMerchantAcquirerIds(Map<PaymentDetailsScheme, String> merchantAcquirerIdentifiers) {
        if (merchantAcquirerIdentifiers == null) {
            return null;
        }

        Map<String, String> result = new HashMap<>();

        for (Map.Entry<PaymentDetailsScheme, String> entry : merchantAcquirerIdentifiers.entrySet()) {
            String key = this.dtoConversionHelper.createPaymentDetailsSchemeString(entry.getKey());
            String value = entry.getValue();

            if (key != null) {
                result.put(key, value);
            }
        }

        return result;
    }

    /**
     * Entries with a null currency set are dropped, and null currencies inside a set are filtered
     * out. An empty set is kept here, but the reading converter drops it.
     */
    private Map<String, Set<String>> createAcceptedCurrenciesDto(Map<PaymentDetailsScheme, Set<Currency>> acceptedCurrencies) {
        if (Objects.isNull(acceptedCurrencies)) {
            return null;
        }

        return acceptedCurrencies.entrySet().stream()
                .filter(mapEntry -> Objects.nonNull(mapEntry.getValue()))
                .collect(Collectors.toMap(
                        mapEntry -> mapEntry.getKey().name(),
                        mapEntry -> mapEntry.getValue().stream()
                                .filter(Objects::nonNull)
                                .map(Currency::name)
                                .collect(Collectors.toSet())));
    }
}
