/*
 * Builds the query-string parts used to request receipts from a backend. Both public builders
 * gather the same four values: the receipt locale with language fallback in API format, the device
 * default locale as region, the default time zone ID and an optional maximum line length.
 * buildFieldsParameter serializes them as JSON with the backend mapper, URL-encodes the result and
 * appends it to both receipt field names. buildQueryParameters writes the four values as separate
 * URL-encoded key-value pairs instead. Encoding or serialization failures are logged and produce
 * an empty string rather than an exception.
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

public class ReceiptQueryBuilder {
    /**
     * Tag used for the warning log lines in this class.
     */
    private static final String TAG = "ReceiptOptionsBuilder";
    /**
     * The backend JSON mapper is fetched once per instance and reused for each serialization.
     */
    private final Json mapper;

    public ReceiptQueryBuilder() {
        this.mapper = BackendObjectMapperKt.getBackendObjectMapper();
    }

    public String buildFieldsParameter(ReceiptParameters receiptParameters) {
        String options = buildSerializedOptions(receiptParameters);

        // If serialization failed, options is empty and the result carries just the two bare field
        // names.
        return formatFieldsParameter(options);
    }

    public String buildSerializedOptions(ReceiptParameters receiptParameters) {
        String host = LocalizationServer.getInApiFormat(
                LocalizationServer.checkAndAssignLocaleWithFallbackToLanguage(receiptParameters.getLocale()));
        // Region comes from the device default locale, not from receiptParameters, so two calls
        // with the same parameters can differ if the default locale changes.
        String region = LocalizationServer.getInApiFormat(Locale.getDefault());
        // The time zone ID is read from the JVM default at call time.
        String timezoneId = TimeZone.getDefault().getID();
        Integer maxLineLength = receiptParameters.getMaxReceiptLineLength();

        return serializeOptions(host, region, timezoneId, maxLineLength);
    }

    public String buildQueryParameters(ReceiptParameters receiptParameters) {
        String host = LocalizationServer.getInApiFormat(
                LocalizationServer.checkAndAssignLocaleWithFallbackToLanguage(receiptParameters.getLocale()));
        String region = LocalizationServer.getInApiFormat(Locale.getDefault());
        String timezoneId = TimeZone.getDefault().getID();
        Integer maxLineLength = receiptParameters.getMaxReceiptLineLength();

        try {
            StringBuilder query = new StringBuilder();

            // UTF-8 is a charset every Java platform must support, so the catch branch is not
            // expected to run in practice.
            query.append("locale=").append(URLEncoder.encode(host, "UTF-8"));
            query.append("&region=").append(URLEncoder.encode(region, "UTF-8"));
            query.append("&timezone=").append(URLEncoder.encode(timezoneId, "UTF-8"));

            // A null length leaves out the key entirely; for example, 42 appends
            // "&maxLineLength=42" without encoding, since it is only digits.
            if (maxLineLength != null) {
                query.append("&maxLineLength=").append(maxLineLength);
            }

            return query.toString();
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "Cannot build receipt query parameters", e);
            return "";
        }
    }

    private String formatFieldsParameter(String options) {
        // The options text follows each field name directly with no separator. For example,
        // options X yields "fields[]=merchantReceiptX&fields[]=customerReceiptX".
        return String.format("fields[]=merchantReceipt%s&fields[]=customerReceipt%s", options, options);
    }

    private String serializeOptions(String host, String region, String timezoneId, Integer maxLineLength) {
        try {
            ReceiptHttpOptions receiptHttpOptions = new ReceiptHttpOptions(host, region, timezoneId, maxLineLength);
            String options = mapper.encodeToString(SerializersKt.serializer(ReceiptHttpOptions.class), receiptHttpOptions);

            // The whole JSON string is encoded as one URL component, so braces, quotes and colons
            // become percent escapes.
            return URLEncoder.encode(options, "UTF-8");
        } catch (SerializationException | UnsupportedEncodingException e) {
            Log.w(TAG, "Cannot build receipt options", e);
            return "";
        }
    }
}
