/*
 * Turns raw values into ReceiptLineItems labeled from a ReceiptLocalization, formatting amounts,
 * dates and times with one fixed Locale. Every create method ends in createLineItem, which looks
 * up the label by key.getKey(). createLocalizedLineItem also maps the value through a per-key
 * translation table before labeling, and the amount, date and time methods first turn their input
 * into a formatted string.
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

public class ReceiptLineItemBuilder {

    private final ReceiptLocalization receiptLocalization;
    private final Locale locale;

    public ReceiptLineItemBuilder(Locale locale, ReceiptLocalization receiptLocalization) {
        this.locale = locale;
        this.receiptLocalization = receiptLocalization;
    }

    public ReceiptLineItem createLineItem(ReceiptLineItemKey key, String value) {
        String label = receiptLocalization.getLabels().get(key.getKey());
        // A missing label is logged and replaced with an empty string, so the item is still
        // created and only its label is blank.
        if (label == null) {
            Log.e("ReceiptLocalizationHelper", "missing label for key: " + key + " and locale: " + locale);
            label = "";
        }
        return new ReceiptLineItem(key, label, value);
    }

    public ReceiptLineItem createAmountLineItem(ReceiptLineItemKey key, Currency currency, BigDecimal amount) {
        // Amount and currency are formatted together for the builder's locale, and the resulting
        // string becomes the item value.
        CurrencyWrapper currencyWrapper = new CurrencyWrapper(currency, locale);
        String serializedAmountAndCurrency = currencyWrapper.formatAmountAndCurrency(amount);
        return createLineItem(key, serializedAmountAndCurrency);
    }

    /**
     * The Calendar and getDateInstance() both use the builder's locale; formatting uses the JVM
     * default time zone.
     */
    public ReceiptLineItem createDateLineItem(long timestamp) {
        Calendar calendar = Calendar.getInstance(locale);
        calendar.setTimeInMillis(timestamp);
        DateFormat instance = SimpleDateFormat.getDateInstance(DateFormat.DEFAULT, locale);
        String format = instance.format(calendar.getTime());
        return createLineItem(ReceiptLineItemKey.DATE, format);
    }

    /**
     * Same approach as the date item, but with the locale's default time format under the TIME
     * key.
     */
    public ReceiptLineItem createTimeLineItem(long timestamp) {
        Calendar calendar = Calendar.getInstance(locale);
        calendar.setTimeInMillis(timestamp);
        DateFormat instance = SimpleDateFormat.getTimeInstance(DateFormat.DEFAULT, locale);
        String format = instance.format(calendar.getTime());
        return createLineItem(ReceiptLineItemKey.TIME, format);
    }

    /**
     * Looks up a translation table first by the enum constant name and then by key.getKey(). The
     * value is replaced only when that table contains it; otherwise the raw value is used, for
     * example "MERCHANT" stays "MERCHANT". A null values map also falls back to the raw value.
     */
    public ReceiptLineItem createLocalizedLineItem(ReceiptLineItemKey key, String value) {
        Map<String, Map<String, String>> valueMap = receiptLocalization.getValues();
        if (valueMap != null) {
            Map<String, String> keyValueMap = valueMap.get(key.name());
            if (keyValueMap == null) {
                keyValueMap = valueMap.get(key.getKey());
            }

            if (keyValueMap != null && keyValueMap.containsKey(value)) {
                return createLineItem(key, keyValueMap.get(value));
            }
        }
        return createLineItem(key, value);
    }


}
