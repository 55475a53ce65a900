/*
 * Builds the receipt query that requests append to backend endpoints. Receipt locale, device
 * locale, device time zone and maximum line length are serialized to JSON and URL-encoded. The
 * encoded string is then attached to both the merchantReceipt and customerReceipt field selectors.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.logger.Log;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.processors.sydatra.services.response.BackendObjectMapperKt;
import io.mpos.shared.processors.sydatra.services.response.dto.util.ReceiptHttpOptions;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.TimeZone;

import kotlinx.serialization.SerializationException;
import kotlinx.serialization.SerializersKt;
import kotlinx.serialization.json.Json;

public class ReceiptOptionsBuilder {
    private final Json json = BackendObjectMapperKt.getBackendObjectMapper();

    public String buildReceiptQuery(final ReceiptParameters receiptParameters) {
        final String receiptOptions = buildReceiptOptions(receiptParameters);
        return buildFieldsQuery(receiptOptions);
    }

    public String buildReceiptOptions(final ReceiptParameters receiptParameters) {
        // Only the requested receipt locale goes through LocalizationServer's check; the device
        // locale is just converted to API format.
        Locale boundedLocale = LocalizationServer.checkAndAssignLocaleWithFallbackToLanguage(receiptParameters.getLocale());
        String locale = LocalizationServer.getInApiFormat(boundedLocale);
        String deviceLocale = LocalizationServer.getInApiFormat(Locale.getDefault());
        String deviceTZ = TimeZone.getDefault().getID();
        return encodeOptions(locale, deviceLocale, deviceTZ, receiptParameters.getMaxReceiptLineLength());
    }

    private String buildFieldsQuery(final String receiptOptions) {
        // The same options follow each field name; options X give
        // fields[]=merchantReceiptX&fields[]=customerReceiptX.
        return String.format("fields[]=merchantReceipt%s&fields[]=customerReceipt%s", receiptOptions, receiptOptions);
    }

    private String encodeOptions(String locale, String deviceLocale, String deviceTZ, Integer maxReceiptLineLength) {
        try {
            ReceiptHttpOptions httpOptions = new ReceiptHttpOptions(locale, deviceLocale, deviceTZ, maxReceiptLineLength);
            String optionsJson = json.encodeToString(SerializersKt.serializer(ReceiptHttpOptions.class), httpOptions);
            // URL-encoding makes the JSON's braces, quotes and colons usable inside a query
            // string.
            return URLEncoder.encode(optionsJson, "UTF-8");
        } catch (SerializationException | UnsupportedEncodingException e) {
            Log.w("ReceiptOptionsBuilder", "Cannot build receipt options", e);
            // On failure the options are dropped, and the query becomes
            // fields[]=merchantReceipt&fields[]=customerReceipt, so receipts are still requested.
            return "";
        }
    }
}
