/*
 * Creates receipt line items, each pairing a key with the label found for it in the receipt
 * localization and a value. The value can be a raw string, a locale-formatted amount, date or
 * time, or a translated value.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.logger.Log;
import io.mpos.shared.receipt.ReceiptLocalization;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.transactions.Currency;
import io.mpos.transactions.receipts.ReceiptLineItem;
import io.mpos.transactions.receipts.ReceiptLineItemKey;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

public class ReceiptLineItemFactory {


    private final ReceiptLocalization localization;
    private final Locale locale;

    public ReceiptLineItemFactory(Locale locale, ReceiptLocalization localization) {
        this.locale = locale;
        this.localization = localization;
    }

    public ReceiptLineItem createLineItem(ReceiptLineItemKey key, String value) {
        String label = localization.getLabels().get(key.getKey());
        // A missing label is logged and replaced with an empty string, so a gap in the
        // localization never stops receipt creation.
        if (label == null) {
            Log.e("ReceiptLocalizationHelper", "missing label for key: " + key + " and locale: " + locale);
            label = "";
        }
        return new ReceiptLineItem(key, label, value);
    }

    public ReceiptLineItem createAmountLineItem(ReceiptLineItemKey key, Currency currency, BigDecimal amount) {
        // CurrencyWrapper formats the amount together with its currency for the factory's locale.
        return createLineItem(key, (new CurrencyWrapper(currency, locale)).formatAmountAndCurrency(amount));
    }

    /**
     * The calendar only carries the instant; getDateInstance() formats it with the factory's
     * locale and the default time zone.
     */
    public ReceiptLineItem createDateLineItem(long createdTimestamp) {
        DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.DEFAULT, locale);
        Calendar calendar = Calendar.getInstance(locale);
        calendar.setTimeInMillis(createdTimestamp);
        String date = dateFormat.format(calendar.getTime());
        return createLineItem(ReceiptLineItemKey.DATE, date);
    }

    public ReceiptLineItem createTimeLineItem(long createdTimestamp) {
        // Works like the date item, but with the locale's default time format and the TIME key.
        DateFormat dateFormat = SimpleDateFormat.getTimeInstance(DateFormat.DEFAULT, locale);
        Calendar calendar = Calendar.getInstance(locale);
        calendar.setTimeInMillis(createdTimestamp);
        String date = dateFormat.format(calendar.getTime());
        return createLineItem(ReceiptLineItemKey.TIME, date);
    }

    public ReceiptLineItem createLocalizedLineItem(ReceiptLineItemKey key, String value) {

        final Map<String, Map<String, String>> values = localization.getValues();
        if (values != null) {
            // Value maps are looked up by the enum name first, then by the key string.
            Map<String, String> map = values.get(key.name());
            if (map == null) {
                map = values.get(key.getKey());
            }

            if (map != null) {
                // Only an exact match on the raw value is translated; otherwise the raw value is
                // used. Example: RECEIPT_TYPE with value MERCHANT becomes the map's entry for
                // MERCHANT when the map has one.
                if (map.containsKey(value)) {
                    return createLineItem(key, map.get(value));
                }
            }
        }

        return createLineItem(key, value);
    }
}
