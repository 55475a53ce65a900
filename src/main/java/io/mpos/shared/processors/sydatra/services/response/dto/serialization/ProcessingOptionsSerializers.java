/*
 * Groups four EnumStringSerializer singletons for the processing options enums. Each static getter
 * touches only its own serializer's LazyHolder, so each serializer is built on first use. Status,
 * CVM and Behavior keep the base class's default mappings, BidirectionalMap.instance, while
 * Feature installs its own map of backend feature names. In all four, a null string or one
 * matching neither mappings nor constant names reads back as the enum's UNKNOWN constant.
 */
package io.mpos.shared.processors.sydatra.services.response.dto.serialization;

import io.mpos.core.common.obfuscated.BidirectionalMap;
import io.mpos.shared.provider.ProcessingOptions;

public final class ProcessingOptionsSerializers {

    /**
     * Referencing this LazyHolder builds only the serializer asked for; the other three stay
     * unbuilt until their own getters run.
     */
    public static StatusSerializer getStatusSerializer() {
        return StatusSerializer.LazyHolder.INSTANCE;
    }

    public static CVMSerializer getCVMSerializer() {
        return CVMSerializer.LazyHolder.INSTANCE;
    }

    public static BehaviorSerializer getBehaviorSerializer() {
        return BehaviorSerializer.LazyHolder.INSTANCE;
    }

    public static FeatureSerializer getFeatureSerializer() {
        return FeatureSerializer.LazyHolder.INSTANCE;
    }

    /**
     * Without an override of getDistinctMappings, a Status value is written as whatever
     * BidirectionalMap.instance maps it to, otherwise as its enum name.
     */
    public static final class StatusSerializer extends EnumStringSerializer<ProcessingOptions.Status> {
        private StatusSerializer() {
            super(ProcessingOptions.Status.class);
        }

        @Override
        protected ProcessingOptions.Status getFallbackValue() {
            return ProcessingOptions.Status.UNKNOWN;
        }

        /**
         * Holds the lazily created singleton instance.
         */
        private static class LazyHolder {
            static final StatusSerializer INSTANCE = new StatusSerializer();
        }
    }

    /**
     * An unmatched string such as a misspelled CVM name returns CVM.UNKNOWN instead of throwing,
     * because the base class catches the IllegalArgumentException from Enum.valueOf.
     */
    public static final class CVMSerializer extends EnumStringSerializer<ProcessingOptions.CVM> {
        private CVMSerializer() {
            super(ProcessingOptions.CVM.class);
        }

        @Override
        protected ProcessingOptions.CVM getFallbackValue() {
            return ProcessingOptions.CVM.UNKNOWN;
        }

        /**
         * Holds the lazily created singleton instance.
         */
        private static class LazyHolder {
            static final CVMSerializer INSTANCE = new CVMSerializer();
        }
    }

    /**
     * Same shape as StatusSerializer, differing only in enum class and fallback constant.
     */
    public static final class BehaviorSerializer extends EnumStringSerializer<ProcessingOptions.Behavior> {
        private BehaviorSerializer() {
            super(ProcessingOptions.Behavior.class);
        }

        @Override
        protected ProcessingOptions.Behavior getFallbackValue() {
            return ProcessingOptions.Behavior.UNKNOWN;
        }

        /**
         * Holds the lazily created singleton instance.
         */
        private static class LazyHolder {
            static final BehaviorSerializer INSTANCE = new BehaviorSerializer();
        }
    }

    public static final class FeatureSerializer extends EnumStringSerializer<ProcessingOptions.Feature> {
        /**
         * Static map for the single instance; it stays null until the constructor has run
         * populateMap.
         */
        private static BidirectionalMap<ProcessingOptions.Feature, String> distinctMappings;

        /**
         * Private constructor for singleton.
         */
        private FeatureSerializer() {
            super(ProcessingOptions.Feature.class);
            // The base constructor does not consult the mappings, so filling the map after super
            // is enough before the LazyHolder publishes the instance.
            populateMap();
        }

        @Override
        protected BidirectionalMap<ProcessingOptions.Feature, String> getDistinctMappings() {
            return distinctMappings;
        }

        @Override
        protected ProcessingOptions.Feature getFallbackValue() {
            return ProcessingOptions.Feature.UNKNOWN;
        }

        private static void populateMap() {
            distinctMappings = new BidirectionalMap<>();
            // serialize(TIPPING) yields "FEATURE_ON_DEVICE_TIPPING" and deserialize of that string
            // yields TIPPING. deserialize("TIPPING") also succeeds through Enum.valueOf.
            distinctMappings.put(ProcessingOptions.Feature.TIPPING, "FEATURE_ON_DEVICE_TIPPING");
            distinctMappings.put(ProcessingOptions.Feature.READ_LOYALTY_CARD, "FEATURE_ON_DEVICE_READ_LOYALTY_CARD");
            distinctMappings.put(ProcessingOptions.Feature.OFFLINE_TRANSACTION_PROCESSING, "FEATURE_OFFLINE_PROCESSING");
            distinctMappings.put(ProcessingOptions.Feature.PIN_ENTRY_BYPASS, "FEATURE_PIN_ENTRY_BYPASS");
        }

        /**
         * Holds the lazily created singleton instance.
         */
        private static class LazyHolder {
            /**
             * Built on the first getFeatureSerializer call; JVM class initialization runs this
             * once.
             */
            static final FeatureSerializer INSTANCE = new FeatureSerializer();
        }
    }
}
