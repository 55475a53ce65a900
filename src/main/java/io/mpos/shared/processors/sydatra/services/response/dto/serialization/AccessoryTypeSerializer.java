package io.mpos.shared.processors.sydatra.services.response.dto.serialization;

import io.mpos.accessories.AccessoryType;

/**
 * Accessory types are written as their enum names; unknown strings read as UNKNOWN.
 */
public final class AccessoryTypeSerializer extends EnumStringSerializer<AccessoryType> {

    /**
     * Private constructor for singleton.
     */
    private AccessoryTypeSerializer() {
        super(AccessoryType.class);
    }

    public static AccessoryTypeSerializer getInstance() {
        return LazyHolder.INSTANCE;
    }

    @Override
    protected AccessoryType getFallbackValue() {
        return AccessoryType.UNKNOWN;
    }

    /**
     * Holds the lazily created singleton instance.
     */
    private static class LazyHolder {
        static final AccessoryTypeSerializer INSTANCE = new AccessoryTypeSerializer();
    }
}
