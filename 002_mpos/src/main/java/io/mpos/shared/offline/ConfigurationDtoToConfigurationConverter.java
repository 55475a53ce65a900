/*
 * Rebuilds an OfflineConfiguration from a LocalConfigurationDto, reversing the field layout
 * written by ConfigurationToConfigurationDtoConverter. Whitelist readers and processing options
 * are handed to the shared DTOConversionHelper, and merchant details are mapped here field by
 * field. Entries whose scheme or currency strings cannot be mapped back to enum values are dropped
 * rather than raising an error.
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
import io.mpos.transactions.Currency;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class ConfigurationDtoToConfigurationConverter {

    private final DTOConversionHelper dtoConversionHelper;

    public ConfigurationDtoToConfigurationConverter(DTOConversionHelper dtoConversionHelper) {
        this.dtoConversionHelper = dtoConversionHelper;
    }

    /**
     * The configuration argument must not be null, because its getters are called without a check.
     */
    public Configuration createConfiguration(LocalConfigurationDto configuration) {
        // The result is always an OfflineConfiguration, held as AbstractConfiguration so the
        // setters below can be used.
        AbstractConfiguration result = new OfflineConfiguration();

        result.setWhitelistAccessories(this.dtoConversionHelper.createWhitelistAccessoriesFromBackendWhitelistReadersDTO(configuration.getWhitelistReaders()));
        result.setProcessingOptionsContainer(this.dtoConversionHelper.createProcessingOptionsFromProcessingOptionsDTO(configuration.getProcessingOptions()));
        result.setMerchantDetails(createMerchantDetailsFromDto(configuration.getMerchantDetails()));

        return result;
    }

    public MerchantDetails createMerchantDetailsFromDto(BackendConfigurationMerchantDetailsDTO merchantDetails) {
        // A null DTO gives null merchant details, so absent details stay absent instead of
        // becoming an empty object.
        if (merchantDetails == null) {
            return null;
        }

        MerchantDetails result = new MerchantDetails();

        result.setPublicName(merchantDetails.getPublicName());
        result.setAddress(merchantDetails.getAddress());
        result.setZip(merchantDetails.getZip());
        result.setCity(merchantDetails.getCity());
        result.setCountry(merchantDetails.getCountry());
        result.setContact(merchantDetails.getContact());
        result.setAdditionalInformation(merchantDetails.getAdditionalInformation());
        result.setAcquirerIdentifiers(createAcquirerIdentifiers(merchantDetails.getAcquirerIds()));
        result.setAcceptedCurrencies(createAcceptedCurrencies(merchantDetails.getAcceptedCurrencies()));

        return result;
    }

    /**
     * Keys go through PaymentDetailsSchemeSerializer, and keys it maps to null are skipped. Values
     * are copied as they are, including nulls. If two keys map to the same scheme, the one
     * iterated last wins.
     */
    private Map<PaymentDetailsScheme, String> createAcquirerIdentifiers(Map<String, String> merchantAcquirerIdentifiers) {
        if (merchantAcquirerIdentifiers == null) {
            return null;
        }

        Map<PaymentDetailsScheme, String> result = new HashMap<>();
        for (Map.Entry<String, String> entry : merchantAcquirerIdentifiers.entrySet()) {
            PaymentDetailsScheme key = PaymentDetailsSchemeSerializer.getInstance().deserialize(entry.getKey());
            String value = entry.getValue();

            if (key != null) {
                result.put(key, value);
            }
        }

        return result;
    }

    /**
     * Keys and currencies are parsed by exact enum constant name. This matches the name() output
     * used when writing, unlike acquirer IDs, which use the serializer. A scheme is dropped if its
     * name is unknown or if none of its currencies parse. For example, a valid scheme with
     * currencies [a valid constant, "XYZ"] keeps one currency, and one whose only currency is
     * "XYZ" is dropped. Each value set must be non-null.
     */
    private Map<PaymentDetailsScheme, Set<Currency>> createAcceptedCurrencies(Map<String, Set<String>> acceptedCurrenciesDto) {
        if (Objects.isNull(acceptedCurrenciesDto)) {
            return null;
        }

        return acceptedCurrenciesDto.entrySet().stream()
                .map(mapEntry -> {
                    PaymentDetailsScheme scheme = parseEnum(PaymentDetailsScheme.class, mapEntry.getKey());
                    if (Objects.isNull(scheme)) {
                        return null;
                    }
                    Set<Currency> currencies = mapEntry.getValue().stream()
                            .map(currencyString -> parseEnum(Currency.class, currencyString))
                            .filter(Objects::nonNull)
                            .collect(Collectors.toSet());
                    if (currencies.isEmpty()) {
                        return null;
                    }
                    return Map.entry(scheme, currencies);
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    /**
     * Enum.valueOf is case-sensitive. It throws IllegalArgumentException for an unknown name and
     * NullPointerException for a null one, and both cases return null so callers can filter.
     */
    private static <E extends Enum<E>> E parseEnum(Class<E> enumClazz, String enumString) {
        try {
            return Enum.valueOf(enumClazz, enumString);
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }
}
