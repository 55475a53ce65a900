/*
 * Builds a LocalConfigurationDto from an in-memory Configuration by converting its three optional
 * sections: merchant details, processing options and whitelisted accessories.
 * createConfigurationDto is the only public entry point and hands each section to a private
 * builder. The builders turn enum-keyed maps into string-keyed maps, using either the injected
 * DTOConversionHelper (for schemes) or the static serializers (for sources, features, statuses and
 * accessory types). Whenever a key serializes to null, that entry is dropped. The converter holds
 * no state between calls apart from the helper, so calls can run in any order.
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
import io.mpos.shared.processors.sydatra.services.response.dto.BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeFallbackDTO;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public class ConfigurationToConfigurationDtoConverter {

    /**
     * Serializes PaymentDetailsScheme keys for the per-scheme processing options, terminal ids and
     * acquirer ids; a null result from it causes that entry to be skipped.
     */
    private final DTOConversionHelper dtoConversionHelper;

    public ConfigurationToConfigurationDtoConverter(DTOConversionHelper dtoConversionHelper) {
        this.dtoConversionHelper = dtoConversionHelper;
    }

    /**
     * Each section can be absent independently. A null merchant details or processing options
     * container becomes a null field, and a null or empty whitelist becomes a null list rather
     * than an empty one. For example, two whitelisted accessories give a list of two reader DTOs,
     * and none gives null.
     */
    public LocalConfigurationDto createConfigurationDto(Configuration configuration) {
        Optional<BackendConfigurationMerchantDetailsDTO> merchantDetailsDTO = Optional.ofNullable(configuration.getMerchantDetails()).map(this::createMerchantDetailsDto);
        Optional<BackendProcessingOptionsDTO> processingOptionsDTO = Optional.ofNullable(configuration.getProcessingOptionsContainer()).map(this::createProcessingOptionsDto);
        // A null whitelist set is replaced by an empty set so that the stream can run; the empty
        // result is mapped to null below.
        List<BackendWhitelistReaderDTO> whitelistReadersDTO = Optional.ofNullable(configuration.getWhitelistAccessories()).orElse(Collections.emptySet()).stream()
                .map(this::createWhitelistReaderDto)
                .collect(Collectors.toList());
        return new LocalConfigurationDto(
                merchantDetailsDTO.orElse(null),
                processingOptionsDTO.orElse(null),
                whitelistReadersDTO.isEmpty() ? null : whitelistReadersDTO);
    }

    /**
     * Sets each part of the processing options DTO only when the container's matching getter is
     * non-null; otherwise that setter is never called.
     */
    private BackendProcessingOptionsDTO createProcessingOptionsDto(ProcessingOptionsContainer processingOptionsContainer) {
        BackendProcessingOptionsDTO backendProcessingOptionsDTO = new BackendProcessingOptionsDTO();

        Map<PaymentDetailsSource, ProcessingOptions> sourceSpecificOptions = processingOptionsContainer.getSourceSpecificOptions();
        if (sourceSpecificOptions != null) {
            // The source-specific options, which are not tied to a scheme, become the DTO's
            // defaults, keyed by serialized source.
            backendProcessingOptionsDTO.setDefaults(createBackendProcessingOptionsMapDto(sourceSpecificOptions));
        }
        Map<PaymentDetailsScheme, Map<PaymentDetailsSource, ProcessingOptions>> sourceAndSchemeSpecificOptions = processingOptionsContainer.getSourceAndSchemeSpecificOptions();
        if (sourceAndSchemeSpecificOptions != null) {
            // Two levels of keys: the outer key is the serialized scheme and the inner key is the
            // serialized source, with the same shape as the defaults map.
            Map<String, Map<String, BackendProcessingOptionsSchemeDTO>> schemesProcessingOptions = new HashMap<>();

            for (Map.Entry<PaymentDetailsScheme, Map<PaymentDetailsSource, ProcessingOptions>> entry : sourceAndSchemeSpecificOptions.entrySet()) {
                String scheme = dtoConversionHelper.createPaymentDetailsSchemeString(entry.getKey());

                // A scheme that the helper cannot turn into a string drops all of its source
                // options without any error.
                if (scheme != null) {
                    schemesProcessingOptions.put(scheme, createBackendProcessingOptionsMapDto(entry.getValue()));
                }
            }
            backendProcessingOptionsDTO.setSchemes(schemesProcessingOptions);
        }
        // Features come from an EnumSet, so the resulting list follows the enum's declaration
        // order, not insertion order.
        EnumSet<ProcessingOptions.Feature> featuresSet = processingOptionsContainer.getFeatures();
        if (featuresSet != null) {
            List<String> features = new ArrayList<>();
            for (ProcessingOptions.Feature feature : featuresSet) {
                String featureString = ProcessingOptionsSerializers.getFeatureSerializer().serialize(feature);
                // A feature that serializes to null is left out, so the list can be shorter than
                // the set.
                if (featureString != null) {
                    features.add(featureString);
                }
            }
            backendProcessingOptionsDTO.setFeatures(features);
        }
        // Behaviors are serialized in stream order and collected exactly as the serializer returns
        // them, with no null filtering, unlike the feature list above.
        if (processingOptionsContainer.getAccessoryBehaviors() != null) {
            backendProcessingOptionsDTO.setBehavior(processingOptionsContainer.getAccessoryBehaviors().stream()
                    .map(ProcessingOptionsSerializers.getBehaviorSerializer()::serialize)
                    .collect(Collectors.toList()));
        }

        return backendProcessingOptionsDTO;
    }

    /**
     * Shared by the defaults and the per-scheme maps. It converts each PaymentDetailsSource key
     * with PaymentDetailsSourceSerializer and skips sources that serialize to null. The result is
     * always a new map, which may be empty.
     */
    private Map<String, BackendProcessingOptionsSchemeDTO> createBackendProcessingOptionsMapDto(Map<PaymentDetailsSource, ProcessingOptions> sourceSpecificOptions) {
        Map<String, BackendProcessingOptionsSchemeDTO> backendProcessingOptions = new HashMap<>();
        for (Map.Entry<PaymentDetailsSource, ProcessingOptions> entry : sourceSpecificOptions.entrySet()) {
            String source = PaymentDetailsSourceSerializer.getInstance().serialize(entry.getKey());

            if (source != null) {
                backendProcessingOptions.put(source, createBackendProcessingOptionsSchemeDto(entry.getValue()));
            }
        }
        return backendProcessingOptions;
    }

    /**
     * Copies status, CVM, no-CVM limit and co-branding support, then nests the fallback status and
     * retry count in a separate fallback DTO.
     */
    private BackendProcessingOptionsSchemeDTO createBackendProcessingOptionsSchemeDto(ProcessingOptions processingOptions) {
        BackendProcessingOptionsSchemeDTO backendProcessingOptionsSchemeDTO = new BackendProcessingOptionsSchemeDTO();
        backendProcessingOptionsSchemeDTO.setStatus(ProcessingOptionsSerializers.getStatusSerializer().serialize(processingOptions.getStatus()));
        backendProcessingOptionsSchemeDTO.setCvm(ProcessingOptionsSerializers.getCVMSerializer().serialize(processingOptions.getCvm()));
        backendProcessingOptionsSchemeDTO.setNoCvmLimit(processingOptions.getNoCvmLimit());
        backendProcessingOptionsSchemeDTO.setCoBrandingSupported(processingOptions.isCoBrandingSupported());

        // The fallback DTO is always created and attached, even when both the fallback status and
        // the retry count are null.
        BackendProcessingOptionsSchemeFallbackDTO fallbackDTO = new BackendProcessingOptionsSchemeFallbackDTO();
        fallbackDTO.setStatus(ProcessingOptionsSerializers.getStatusSerializer().serialize(processingOptions.getFallbackStatus()));
        fallbackDTO.setRequiredRetries(processingOptions.getFallbackRequiredRetries());

        backendProcessingOptionsSchemeDTO.setFallback(fallbackDTO);
        return backendProcessingOptionsSchemeDTO;
    }

    /**
     * Identifier, model and status are always copied, and a details DTO is always attached. Inside
     * the details, each optional part is filled only when its source data is present.
     */
    private BackendWhitelistReaderDTO createWhitelistReaderDto(WhitelistAccessory accessory) {
        BackendWhitelistReaderDTO backendWhitelistReaderDTO = new BackendWhitelistReaderDTO();
        backendWhitelistReaderDTO.setIdentifier(accessory.getIdentifier());
        backendWhitelistReaderDTO.setModel(AccessoryTypeSerializer.getInstance().serialize(accessory.getType()));
        backendWhitelistReaderDTO.setStatus(accessory.getStatus());

        BackendWhitelistReaderDetailsDTO backendWhitelistReaderDetailsDTO = new BackendWhitelistReaderDetailsDTO();
        backendWhitelistReaderDetailsDTO.setSerialNo(accessory.getSerialNumber());
        // The transaction counter is stored in its toString form, and only when it is non-null.
        if (accessory.getTransactionCounter() != null) {
            backendWhitelistReaderDetailsDTO.setTransactionCounter(accessory.getTransactionCounter().toString());
        }

        // A required-entities block needs both the requirement list and the accessory's current
        // version. If either is null the block is omitted; firmware and configuration below follow
        // the same rule.
        if (accessory.getRequiredSoftware() != null && accessory.getSoftwareVersion() != null) {
            backendWhitelistReaderDetailsDTO.setRequiredSoftware(createWhitelistReaderRequirementEntitiesDto(accessory.getSoftwareVersion(), accessory.getRequiredSoftware()));
        }

        if (accessory.getRequiredFirmware() != null && accessory.getFirmwareVersion() != null) {
            backendWhitelistReaderDetailsDTO.setRequiredFirmware(createWhitelistReaderRequirementEntitiesDto(accessory.getFirmwareVersion(), accessory.getRequiredFirmware()));
        }

        if (accessory.getRequiredConfiguration() != null && accessory.getConfigurationVersion() != null) {
            backendWhitelistReaderDetailsDTO.setRequiredConfiguration(createWhitelistReaderRequirementEntitiesDto(accessory.getConfigurationVersion(), accessory.getRequiredConfiguration()));
        }

        // The encryption status goes through its own serializer and is skipped entirely when null.
        if (accessory.getEncryptionStatus() != null) {
            backendWhitelistReaderDetailsDTO.setEncryptionStatus(
                    WhitelistAccessorySerializers.getEncryptionStatusSerializer().serialize(accessory.getEncryptionStatus())
            );
        }

        // Required encryptions are written as enum constant names (see createRequiredEncryptions),
        // not through a serializer.
        if (accessory.getRequiredEncryption() != null) {
            backendWhitelistReaderDetailsDTO.setRequiredEncryption(createRequiredEncryptions(accessory.getRequiredEncryption()));
        }

        // Terminal ids are re-keyed by scheme string; see createTerminalIds for which entries
        // survive.
        if (accessory.getTerminalIds() != null) {
            backendWhitelistReaderDetailsDTO.setTerminalIds(createTerminalIds(accessory.getTerminalIds()));
        }

        backendWhitelistReaderDTO.setDetails(backendWhitelistReaderDetailsDTO);
        return backendWhitelistReaderDTO;
    }

    /**
     * Returns a new map keyed by serialized scheme. Entries whose scheme serializes to null are
     * dropped, and terminal id values are copied as they are, null included.
     */
    private Map<String, String> createTerminalIds(Map<PaymentDetailsScheme, String> terminalIds) {
        Map<String, String> terminalIdsDTO = new HashMap<>();
        for (Map.Entry<PaymentDetailsScheme, String> entry : terminalIds.entrySet()) {
            String scheme = dtoConversionHelper.createPaymentDetailsSchemeString(entry.getKey());
            String terminalId = entry.getValue();

            if (scheme != null) {
                terminalIdsDTO.put(scheme, terminalId);
            }
        }
        return terminalIdsDTO;
    }

    /**
     * Uses name() for each constant, so the strings match the Java enum names exactly. Their order
     * follows the EnumSet's natural enum order.
     */
    private List<String> createRequiredEncryptions(EnumSet<WhitelistAccessory.RequiredEncryption> requiredEncryptions) {
        List<String> requiredEncryptionsList = new ArrayList<>();
        for (WhitelistAccessory.RequiredEncryption requiredEncryption : requiredEncryptions) {
            requiredEncryptionsList.add(requiredEncryption.name());
        }
        return requiredEncryptionsList;
    }

    /**
     * Pairs the accessory's current version with a map of file DTOs keyed by requirement name. If
     * two requirements share a name, the later one replaces the earlier in the map.
     */
    private BackendWhitelistReaderRequiredEntitiesDTO createWhitelistReaderRequirementEntitiesDto(String version, List<WhitelistAccessoryRequirement> requirements) {
        BackendWhitelistReaderRequiredEntitiesDTO backendWhitelistReaderRequiredEntitiesDTO = new BackendWhitelistReaderRequiredEntitiesDTO();
        backendWhitelistReaderRequiredEntitiesDTO.setVersion(version);

        Map<String, BackendAccessoryFileDTO> backendAccessoryFileDTOS = new HashMap<>();
        for (WhitelistAccessoryRequirement requirement : requirements) {
            String name = requirement.getName();
            BackendAccessoryFileDTO backendAccessoryFileDTO = new BackendAccessoryFileDTO();
            backendAccessoryFileDTO.setVersion(requirement.getVersion());

            // hex digests are sent base64-encoded
            if (requirement.getMd5() != null) {
                // The digest string is parsed with ByteHelper.fromHexString and the resulting
                // bytes are base64-encoded, so the DTO never carries the hex text. The SHA-256
                // digest below is handled the same way.
                backendAccessoryFileDTO.setMd5(Helper.encodeBase64(ByteHelper.fromHexString(requirement.getMd5())));
            }

            if (requirement.getSha256() != null) {
                backendAccessoryFileDTO.setSha256(Helper.encodeBase64(ByteHelper.fromHexString(requirement.getSha256())));
            }

            if (requirement.getData() != null) {
                // Data is passed through unchanged, while the signature below is raw bytes that
                // must be base64-encoded.
                backendAccessoryFileDTO.setData(requirement.getData());
            }

            if (requirement.getSignature() != null) {
                backendAccessoryFileDTO.setSignature(Helper.encodeBase64(requirement.getSignature()));
            }
            backendAccessoryFileDTOS.put(name, backendAccessoryFileDTO);
        }
        backendWhitelistReaderRequiredEntitiesDTO.setFiles(backendAccessoryFileDTOS);
        return backendWhitelistReaderRequiredEntitiesDTO;
    }

    /**
     * Returns null for null input. When called through Optional.map in createConfigurationDto, the
     * argument is never null.
     */
    private BackendConfigurationMerchantDetailsDTO createMerchantDetailsDto(MerchantDetails merchantDetails) {
        if (merchantDetails != null) {
            return new BackendConfigurationMerchantDetailsDTO(
                    merchantDetails.getPublicName(),
                    merchantDetails.getAddress(),
                    merchantDetails.getZip(),
                    merchantDetails.getCity(),
                    merchantDetails.getCountry(),
                    merchantDetails.getContact(),
                    merchantDetails.getAdditionalInformation(),
                    createMerchantAcquirerIds(merchantDetails.getAcquirerIdentifiers()));
        } else {
            return null;
        }
    }

    /**
     * A null map gives null, not an empty map. Otherwise, entries whose scheme serializes to null
     * are dropped and acquirer id values are copied as they are.
     */
    private Map<String, String> createMerchantAcquirerIds(Map<PaymentDetailsScheme, String> acquirerIdentifiers) {
        if (acquirerIdentifiers == null) {
            return null;
        }

        Map<String, String> acquirerIdentifiersDTO = new HashMap<>();
        for (Map.Entry<PaymentDetailsScheme, String> entry : acquirerIdentifiers.entrySet()) {
            String scheme = dtoConversionHelper.createPaymentDetailsSchemeString(entry.getKey());
            String acquirerId = entry.getValue();

            if (scheme != null) {
                acquirerIdentifiersDTO.put(scheme, acquirerId);
            }
        }
        return acquirerIdentifiersDTO;
    }
}
