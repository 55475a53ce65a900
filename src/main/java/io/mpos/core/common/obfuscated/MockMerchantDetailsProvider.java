/*
 * Builds a fixed MerchantDetails record with public name, address, zip, city, country, contact and
 * empty additional information, plus a map from card schemes to acquirer identifier strings.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.provider.configuration.MerchantDetails;

import java.util.HashMap;
import java.util.Map;

public class MockMerchantDetailsProvider {

    /**
     * Each call creates a new MerchantDetails and a new map, so changes to one result do not show
     * up in the results of later calls.
     */
    public MerchantDetails createMerchantDetails() {
        MerchantDetails merchantDetails = new MerchantDetails();
        merchantDetails.setPublicName("Mock Merchant");
        merchantDetails.setAddress("Example Street 1");
        merchantDetails.setZip("10001");
        merchantDetails.setCity("Munich");
        merchantDetails.setCountry("Germany");
        merchantDetails.setContact("+49 123 456 78");
        merchantDetails.setAdditionalInformation("");
        merchantDetails.setAcquirerIdentifiers(createAcquirerIdentifiers());
        return merchantDetails;
    }

    /**
     * Only VISA, VISA_ELECTRON, MASTERCARD and MAESTRO get entries, so a lookup for any other
     * scheme in this HashMap returns null.
     */
    private Map<PaymentDetailsScheme,String> createAcquirerIdentifiers() {
        Map<PaymentDetailsScheme, String> acquirerIdentifiers = new HashMap<>();
        acquirerIdentifiers.put(PaymentDetailsScheme.VISA, "10000123");
        acquirerIdentifiers.put(PaymentDetailsScheme.VISA_ELECTRON, "10000124");
        acquirerIdentifiers.put(PaymentDetailsScheme.MASTERCARD, "10000125");
        acquirerIdentifiers.put(PaymentDetailsScheme.MAESTRO, "10000126");
        return acquirerIdentifiers;
    }

}
