/*
 * A plain mutable holder: every field starts null and each setter stores what it is given without
 * checks, so readers must handle null for any field never set. The two maps are kept as the same
 * objects passed in, so changes made through a getter's result or through the caller's own
 * reference show up in this instance.
 */
package io.mpos.shared.provider.configuration;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.transactions.Currency;

import java.util.Map;
import java.util.Set;

/**
 * The merchant's details of a configuration: what receipts print and what the backend's
 * configuration carries, with the acquirer identifier and the accepted currencies per scheme.
 */
public class MerchantDetails {

    private String publicName;
    private String address;
    /**
     * Kept as a String, so postal codes with leading zeros or letters survive unchanged.
     */
    private String zip;
    private String city;
    private String country;
    private String contact;
    private String additionalInformation;
    /**
     * One identifier per scheme; a scheme missing from the map has no identifier, and the map
     * itself is null until setAcquirerIdentifiers is called.
     */
    private Map<PaymentDetailsScheme, String> acquirerIdentifiers;
    /**
     * Each scheme maps to its own set of currencies, so the same currency can be accepted under
     * one scheme and not under another.
     */
    private Map<PaymentDetailsScheme, Set<Currency>> acceptedCurrencies;

    public String getPublicName() {
        return publicName;
    }

    public void setPublicName(String publicName) {
        this.publicName = publicName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getAdditionalInformation() {
        return additionalInformation;
    }

    public void setAdditionalInformation(String additionalInformation) {
        this.additionalInformation = additionalInformation;
    }

    public Map<PaymentDetailsScheme, String> getAcquirerIdentifiers() {
        return acquirerIdentifiers;
    }

    public void setAcquirerIdentifiers(Map<PaymentDetailsScheme, String> acquirerIdentifiers) {
        this.acquirerIdentifiers = acquirerIdentifiers;
    }

    public Map<PaymentDetailsScheme, Set<Currency>> getAcceptedCurrencies() {
        return acceptedCurrencies;
    }

    public void setAcceptedCurrencies(Map<PaymentDetailsScheme, Set<Currency>> acceptedCurrencies) {
        this.acceptedCurrencies = acceptedCurrencies;
    }
}
