package io.mpos.shared.processors.sydatra.services.response.dto.serialization;

import io.mpos.core.common.obfuscated.BidirectionalMap;

/**
 * Values are written as literal string or as their enum names.
 * A literal string representation is used when one is defined in getDistinctMappings().
 * The enum CVM.UNKNOWN is written as "UNKNOWN".
 */
public abstract class EnumStringSerializer<E extends Enum<E>> {
    private final Class<E> enumClass;

    /**
     * Subclasses that do not override this share this default map.
     */
    protected BidirectionalMap<E, String> getDistinctMappings() {
        return BidirectionalMap.instance;
    }

    protected abstract E getFallbackValue();

    protected EnumStringSerializer(Class<E> enumClass) {
        if (enumClass == null) {
            throw new IllegalArgumentException("Unable to process null as an enum class.");
        }

        this.enumClass = enumClass;
    }

    /**
     * Null in gives null out, unlike deserialize, which turns null into the fallback.
     */
    public String serialize(E enumValue) {
        if (enumValue == null) {
            return null;
        }

        if (getDistinctMappings().containsKey(enumValue)) {
            return getDistinctMappings().get(enumValue);
        }
        else {
            return enumValue.name();
        }
    }

    public E deserialize(String enumString) {
        if (enumString == null) {
            return getFallbackValue();
        }

        // Mapped strings are checked before enum names, so a mapped string equal to another
        // constant's name decodes to the mapped constant.
        if (getDistinctMappings().containsValue(enumString)) {
            return getDistinctMappings().getKey(enumString);
        }

        try {
            // Matching is exact and case-sensitive. Any unknown string yields the fallback and
            // never an exception.
            return Enum.valueOf(enumClass, enumString);
        }
        catch (IllegalArgumentException e) {
            return getFallbackValue();
        }
    }
}
