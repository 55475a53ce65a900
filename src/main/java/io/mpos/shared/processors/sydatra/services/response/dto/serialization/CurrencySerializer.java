package io.mpos.shared.processors.sydatra.services.response.dto.serialization;

import io.mpos.transactions.Currency;

/**
 * Currencies are written as their ISO codes, which are the enum names; unknown strings read as UNKNOWN.
 */
public final class CurrencySerializer extends EnumStringSerializer<Currency> {

    /**
     * Private constructor for singleton.
     */
    private CurrencySerializer() {
        super(Currency.class);
    }

    public static CurrencySerializer getInstance() {
        return LazyHolder.INSTANCE;
    }

    @Override
    protected Currency getFallbackValue() {
        return Currency.UNKNOWN;
    }

    /**
     * Holds the lazily created singleton instance.
     */
    private static class LazyHolder {
        static final CurrencySerializer INSTANCE = new CurrencySerializer();
    }
}
