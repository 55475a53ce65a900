/*
 * Collects up to twenty optional MDD text values into a HashMap keyed "mdd.field1" through
 * "mdd.field20", with one chainable setter per key. Every setter routes through setField, which
 * runs the length check before writing, so a value is stored only after
 * ParametersValidationUtils.assertValidMaxLength has returned. build wraps the accumulated map in
 * MddDetailsParameters, and fields never set are simply absent from it.
 */
package io.mpos.transactions.parameters

import io.mpos.transactions.parameters.validation.ParametersValidationUtils

/**
 * Builder for [MddDetailsParameters]. Defines custom MDD fields, each limited to
 * [MAX_FIELD_LENGTH] characters.
 */
class MddDetailsBuilder {
    /**
     * Holds only the keys whose setters were called; setting the same field twice keeps the last
     * value.
     */
    private val map = HashMap<String, String>()

    fun field1(field1: String): MddDetailsBuilder {
        return setField("mdd.field1", field1)
    }

    fun field2(field2: String): MddDetailsBuilder {
        return setField("mdd.field2", field2)
    }

    fun field3(field3: String): MddDetailsBuilder {
        return setField("mdd.field3", field3)
    }

    fun field4(field4: String): MddDetailsBuilder {
        return setField("mdd.field4", field4)
    }

    fun field5(field5: String): MddDetailsBuilder {
        return setField("mdd.field5", field5)
    }

    fun field6(field6: String): MddDetailsBuilder {
        return setField("mdd.field6", field6)
    }

    fun field7(field7: String): MddDetailsBuilder {
        return setField("mdd.field7", field7)
    }

    fun field8(field8: String): MddDetailsBuilder {
        return setField("mdd.field8", field8)
    }

    fun field9(field9: String): MddDetailsBuilder {
        return setField("mdd.field9", field9)
    }

    fun field10(field10: String): MddDetailsBuilder {
        return setField("mdd.field10", field10)
    }

    fun field11(field11: String): MddDetailsBuilder {
        return setField("mdd.field11", field11)
    }

    fun field12(field12: String): MddDetailsBuilder {
        return setField("mdd.field12", field12)
    }

    fun field13(field13: String): MddDetailsBuilder {
        return setField("mdd.field13", field13)
    }

    fun field14(field14: String): MddDetailsBuilder {
        return setField("mdd.field14", field14)
    }

    fun field15(field15: String): MddDetailsBuilder {
        return setField("mdd.field15", field15)
    }

    fun field16(field16: String): MddDetailsBuilder {
        return setField("mdd.field16", field16)
    }

    fun field17(field17: String): MddDetailsBuilder {
        return setField("mdd.field17", field17)
    }

    fun field18(field18: String): MddDetailsBuilder {
        return setField("mdd.field18", field18)
    }

    fun field19(field19: String): MddDetailsBuilder {
        return setField("mdd.field19", field19)
    }

    fun field20(field20: String): MddDetailsBuilder {
        return setField("mdd.field20", field20)
    }

    /**
     * Passes this builder's map itself rather than a copy, so setters called after build also
     * change the returned object's metadata; if no setter was called, the map is empty.
     */
    fun build(): MddDetailsParameters {
        return MddDetailsParameters(map)
    }

    /**
     * All twenty setters share this helper. It checks the value against MAX_FIELD_LENGTH, passing
     * the key as the field name, then stores the value and returns this for chaining.
     */
    private fun setField(key: String, value: String): MddDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(value, MAX_FIELD_LENGTH, key)
        map[key] = value
        return this
    }

    companion object {
        private const val MAX_FIELD_LENGTH = 155
    }
}
