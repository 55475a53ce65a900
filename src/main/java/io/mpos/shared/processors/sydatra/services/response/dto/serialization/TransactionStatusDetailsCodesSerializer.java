/*
 * Converts TransactionStatusDetailsCodes values to and from backend strings through a lazily built
 * singleton. Codes whose backend spelling differs from the enum name are listed in the map below
 * and take priority in both directions. Other codes use their enum names. A null string, or one
 * matching neither the map nor a constant name, reads back as UNKNOWN.
 */
package io.mpos.shared.processors.sydatra.services.response.dto.serialization;

import io.mpos.core.common.obfuscated.BidirectionalMap;
import io.mpos.transactions.TransactionStatusDetailsCodes;

public final class TransactionStatusDetailsCodesSerializer extends EnumStringSerializer<TransactionStatusDetailsCodes> {
    private static BidirectionalMap<TransactionStatusDetailsCodes, String> distinctMappings;

    /**
     * Private constructor for singleton.
     */
    private TransactionStatusDetailsCodesSerializer() {
        super(TransactionStatusDetailsCodes.class);
        // populateMap must run before getInstance returns, since getDistinctMappings hands out the
        // static field unchecked.
        populateMap();
    }

    public static TransactionStatusDetailsCodesSerializer getInstance() {
        return LazyHolder.INSTANCE;
    }

    @Override
    protected BidirectionalMap<TransactionStatusDetailsCodes, String> getDistinctMappings() {
        return distinctMappings;
    }

    @Override
    protected TransactionStatusDetailsCodes getFallbackValue() {
        return TransactionStatusDetailsCodes.UNKNOWN;
    }

    private static void populateMap() {
        distinctMappings = new BidirectionalMap<>();
        // Each entry works both ways: serialize(INITIALIZED_AT_SERVER) gives "INITIALIZED_SERVER",
        // and deserialize("INITIALIZED_SERVER") gives INITIALIZED_AT_SERVER.
        // deserialize("INITIALIZED_AT_SERVER") still works through Enum.valueOf.
        distinctMappings.put(TransactionStatusDetailsCodes.INITIALIZED_AT_SERVER, "INITIALIZED_SERVER");
        distinctMappings.put(TransactionStatusDetailsCodes.INITIALIZED_AT_PROCESSOR, "INITIALIZED_PROCESSOR");
        distinctMappings.put(TransactionStatusDetailsCodes.INITIALIZED_WITH_REPLACEMENT, "INITIALIZED_TRANSACTION_REPLACED");
        distinctMappings.put(TransactionStatusDetailsCodes.PENDING_AWAITING_FINALIZATION, "PENDING_WAITING_FOR_FINALIZATION");
        distinctMappings.put(TransactionStatusDetailsCodes.DECLINED_INVALID_TERMINAL_CONFIGURATION, "DECLINED_INVALID_TERMINAL_CONFIG");
        distinctMappings.put(TransactionStatusDetailsCodes.DECLINED_INVALID_SESSION_EXPIRED, "DECLINED_SESSION_EXPIRED");
        distinctMappings.put(TransactionStatusDetailsCodes.ERROR_INVALID_PROCESSOR_FORMAT, "ERROR_PROCESSOR_INVALID_FORMAT");
        distinctMappings.put(TransactionStatusDetailsCodes.ERROR_INVALID_PROCESSOR_STATUS, "ERROR_PROCESSOR_INVALID_STATUS");
        distinctMappings.put(TransactionStatusDetailsCodes.ERROR_MISSING_PROCESSOR_SESSION, "ERROR_PROCESSOR_MISSING_SESSION");
        distinctMappings.put(TransactionStatusDetailsCodes.ERROR_INVALID_PROCESSOR_SESSION, "ERROR_PROCESSOR_INVALID_SESSION");
        // Each backend string here must be distinct, because deserialize looks codes up by string.
        // A new code whose backend name equals its enum name needs no entry.
        distinctMappings.put(TransactionStatusDetailsCodes.ERROR_INVALID_PROCESSOR_NONCE, "ERROR_PROCESSOR_INVALID_NONCE");
    }

    /**
     * Holds the lazily created singleton instance.
     */
    private static class LazyHolder {
        /**
         * Built on the first getInstance call; JVM class initialization runs this once even with
         * concurrent callers.
         */
        static final TransactionStatusDetailsCodesSerializer INSTANCE = new TransactionStatusDetailsCodesSerializer();
    }
}
