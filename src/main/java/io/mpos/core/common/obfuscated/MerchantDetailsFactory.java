/*
 * Builds a fixed sample MerchantDetails: placeholder name and contact fields plus two maps keyed
 * by payment scheme, one holding acquirer identifier strings and one holding sets of accepted
 * currencies. Every call returns new objects with the same contents, so callers may change them
 * without affecting later calls.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.provider.configuration.MerchantDetails;
import io.mpos.transactions.Currency;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Creates merchant details.
 */
public class MerchantDetailsFactory {

    public MerchantDetails createMerchantDetails() {
        MerchantDetails merchantDetails = new MerchantDetails();
        merchantDetails.setPublicName("Sample Merchant");
        merchantDetails.setAddress("Sample Street 1");
        merchantDetails.setZip("12345");
        merchantDetails.setCity("Sampletown");
        merchantDetails.setCountry("Germany");
        merchantDetails.setContact("+49 000 000 00");
        // Additional information is an empty string rather than null.
        merchantDetails.setAdditionalInformation("");

        merchantDetails.setAcquirerIdentifiers(createAcquirerIdentifiers());
        merchantDetails.setAcceptedCurrencies(createAcceptedCurrencies());

        return merchantDetails;
    }

    /**
     * Only four schemes get an identifier. Any other scheme has no entry, so a HashMap lookup for
     * it returns null.
     */
    private Map<PaymentDetailsScheme, String> createAcquirerIdentifiers() {
        Map<PaymentDetailsScheme, String> acquirerIdentifiers = new HashMap<>();

        acquirerIdentifiers.put(PaymentDetailsScheme.VISA, "10000123");
        acquirerIdentifiers.put(PaymentDetailsScheme.VISA_ELECTRON, "10000124");
        acquirerIdentifiers.put(PaymentDetailsScheme.MASTERCARD, "10000125");
        acquirerIdentifiers.put(PaymentDetailsScheme.MAESTRO, "10000126");

        return acquirerIdentifiers;
    }

    /**
     * Three schemes get currency sets of three, two and two currencies. The two maps cover
     * different schemes: some schemes have an acquirer identifier but no currency entry, and one
     * has currencies but no identifier.
     */
    private Map<PaymentDetailsScheme, Set<Currency>> createAcceptedCurrencies() {
        Map<PaymentDetailsScheme, Set<Currency>> acceptedCurrencies = new HashMap<>();

        Set<Currency> visaCurrencies = new HashSet<>();
        visaCurrencies.add(Currency.EUR);
        visaCurrencies.add(Currency.USD);
        visaCurrencies.add(Currency.GBP);
        acceptedCurrencies.put(PaymentDetailsScheme.VISA, visaCurrencies);

        Set<Currency> mastercardCurrencies = new HashSet<>();
        mastercardCurrencies.add(Currency.EUR);
        mastercardCurrencies.add(Currency.USD);
        acceptedCurrencies.put(PaymentDetailsScheme.MASTERCARD, mastercardCurrencies);

        Set<Currency> amexCurrencies = new HashSet<>();
        amexCurrencies.add(Currency.USD);
        amexCurrencies.add(Currency.GBP);
        acceptedCurrencies.put(PaymentDetailsScheme.AMERICAN_EXPRESS, amexCurrencies);

        return acceptedCurrencies;
    }
}
