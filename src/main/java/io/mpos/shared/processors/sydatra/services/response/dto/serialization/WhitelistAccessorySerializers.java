/*
 * The three nested serializers each hand their enum class to EnumStringSerializer and name UNKNOWN
 * as the fallback value. Their constructors are private, so the static getters on the outer class
 * are the only way to reach them. Each getter reads the INSTANCE of a private LazyHolder. The JVM
 * initializes that holder, and so builds the serializer, on first access only, and class
 * initialization guarantees one instance even when the first calls are concurrent.
 */
package io.mpos.shared.processors.sydatra.services.response.dto.serialization;

import io.mpos.shared.provider.WhitelistAccessory;

/**
 * Holds one lazily created serializer per WhitelistAccessory enum. Values are written as their enum
 * names, and unrecognised strings read as UNKNOWN.
 */
public final class WhitelistAccessorySerializers {

    /**
     * Java lets the outer class reach the private LazyHolder of its nested class, so this getter
     * works although the holder is hidden from all other code.
     */
    public static EncryptionStatusSerializer getEncryptionStatusSerializer() {
        return EncryptionStatusSerializer.LazyHolder.INSTANCE;
    }

    public static UpdateStatusSerializer getUpdateStatusSerializer() {
        return UpdateStatusSerializer.LazyHolder.INSTANCE;
    }

    public static RequiredEncryptionSerializer getRequiredEncryptionSerializer() {
        return RequiredEncryptionSerializer.LazyHolder.INSTANCE;
    }

    /**
     * Unlike the single-enum serializers in this package, it has no getInstance of its own;
     * getEncryptionStatusSerializer is its accessor.
     */
    public static final class EncryptionStatusSerializer extends EnumStringSerializer<WhitelistAccessory.EncryptionStatus> {
        private EncryptionStatusSerializer() {
            super(WhitelistAccessory.EncryptionStatus.class);
        }

        @Override
        protected WhitelistAccessory.EncryptionStatus getFallbackValue() {
            return WhitelistAccessory.EncryptionStatus.UNKNOWN;
        }

        /**
         * Holds the lazily created singleton instance.
         */
        private static class LazyHolder {
            static final EncryptionStatusSerializer INSTANCE = new EncryptionStatusSerializer();
        }
    }

    public static final class UpdateStatusSerializer extends EnumStringSerializer<WhitelistAccessory.UpdateStatus> {
        private UpdateStatusSerializer() {
            super(WhitelistAccessory.UpdateStatus.class);
        }

        @Override
        protected WhitelistAccessory.UpdateStatus getFallbackValue() {
            return WhitelistAccessory.UpdateStatus.UNKNOWN;
        }

        /**
         * Holds the lazily created singleton instance.
         */
        private static class LazyHolder {
            static final UpdateStatusSerializer INSTANCE = new UpdateStatusSerializer();
        }
    }

    /**
     * Never yields null, so the results can go into an EnumSet.
     */
    public static final class RequiredEncryptionSerializer extends EnumStringSerializer<WhitelistAccessory.RequiredEncryption> {
        private RequiredEncryptionSerializer() {
            super(WhitelistAccessory.RequiredEncryption.class);
        }

        @Override
        protected WhitelistAccessory.RequiredEncryption getFallbackValue() {
            return WhitelistAccessory.RequiredEncryption.UNKNOWN;
        }

        /**
         * Holds the lazily created singleton instance.
         */
        private static class LazyHolder {
            /**
             * Created once, when getRequiredEncryptionSerializer first touches this holder.
             */
            static final RequiredEncryptionSerializer INSTANCE = new RequiredEncryptionSerializer();
        }
    }
}
