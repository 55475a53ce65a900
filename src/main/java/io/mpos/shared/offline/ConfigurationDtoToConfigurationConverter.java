/*
 * Turns a locally stored configuration DTO into an OfflineConfiguration. Whitelist readers and
 * processing options are converted by the injected DTOConversionHelper, while merchant details and
 * their acquirer-id map are copied here field by field. createConfiguration drives the flow and
 * calls createMerchantDetailsFromDto, which in turn calls createAcquirerIdentifiers; the public
 * merchant method can also be used on its own.
 */
package io.mpos.shared.offline;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.offline.dto.LocalConfigurationDto;
import io.mpos.shared.processors.sydatra.services.offline.dto.BackendConfigurationMerchantDetailsDTO;
import io.mpos.shared.processors.sydatra.services.response.DTOConversionHelper;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.PaymentDetailsSchemeSerializer;
import io.mpos.shared.provider.configuration.AbstractConfiguration;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.provider.configuration.MerchantDetails;
import io.mpos.shared.provider.configuration.OfflineConfiguration;

import java.util.HashMap;
import java.util.Map;

public class ConfigurationDtoToConfigurationConverter {
    private final DTOConversionHelper dtoConversionHelper;

    public ConfigurationDtoToConfigurationConverter(DTOConversionHelper dtoConversionHelper) {
        this.dtoConversionHelper = dtoConversionHelper;
    }

    public Configuration createConfiguration(LocalConfigurationDto localConfigurationDto) {
        // The object is an OfflineConfiguration, but it is held as AbstractConfiguration so that
        // the setters below can be called on it.
        AbstractConfiguration configuration = new OfflineConfiguration();

        configuration.setWhitelistAccessories(dtoConversionHelper.createWhitelistAccessoriesFromBackendWhitelistReadersDTO(localConfigurationDto.getWhitelistReaders()));
        configuration.setProcessingOptionsContainer(dtoConversionHelper.createProcessingOptionsFromProcessingOptionsDTO(localConfigurationDto.getProcessingOptions()));

        configuration.setMerchantDetails(createMerchantDetailsFromDto(localConfigurationDto.getMerchantDetails()));

        return configuration;
    }

    public MerchantDetails createMerchantDetailsFromDto(BackendConfigurationMerchantDetailsDTO dto) {
        // A missing merchant-details block leaves the configuration's merchant details null rather
        // than an empty object.
        if (dto == null) {
            return null;
        }

        MerchantDetails merchantDetails = new MerchantDetails();
        merchantDetails.setPublicName(dto.getPublicName());
        merchantDetails.setAddress(dto.getAddress());
        merchantDetails.setZip(dto.getZip());
        merchantDetails.setCity(dto.getCity());
        merchantDetails.setCountry(dto.getCountry());
        merchantDetails.setContact(dto.getContact());
        merchantDetails.setAdditionalInformation(dto.getAdditionalInformation());
        merchantDetails.setAcquirerIdentifiers(createAcquirerIdentifiers(dto.getAcquirerIds()));

        return merchantDetails;
    }

    /**
     * Converts string scheme keys to PaymentDetailsScheme values through the shared serializer; a
     * null input map yields null, while an empty map yields an empty map.
     */
    private Map<PaymentDetailsScheme, String> createAcquirerIdentifiers(Map<String, String> merchantAcquirerIdentifiers) {
        if (merchantAcquirerIdentifiers == null) {
            return null;
        }
        Map<PaymentDetailsScheme, String> acquirerIdentifiers = new HashMap<>();
        for (Map.Entry<String, String> identifierEntry : merchantAcquirerIdentifiers.entrySet()) {
            PaymentDetailsScheme paymentDetailsScheme = PaymentDetailsSchemeSerializer.getInstance().deserialize(identifierEntry.getKey());
            String identifier = identifierEntry.getValue();
            // Keys for which the serializer returns null are dropped silently, so the result can
            // be smaller than the input; if two keys resolve to the same scheme, the one iterated
            // later overwrites the earlier.
            if (paymentDetailsScheme != null) {
                acquirerIdentifiers.put(paymentDetailsScheme, identifier);
            }
        }
        return acquirerIdentifiers;
    }
}
