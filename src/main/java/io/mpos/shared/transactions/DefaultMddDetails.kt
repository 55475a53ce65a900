/*
 * Holds up to twenty optional string fields, checks whether any is set, overlays values from
 * another instance, and converts the result into the MddDetails API type. Merging changes the
 * receiver in place and returns it, so a merge can be chained straight into toApiMddDetails.
 */
package io.mpos.shared.transactions

import io.mpos.transactions.MddDetails

/**
 * JvmOverloads gives Java callers constructors that take only the leading fields. Any omitted
 * field stays null.
 */
data class DefaultMddDetails @JvmOverloads constructor(
    var field1: String? = null,
    var field2: String? = null,
    var field3: String? = null,
    var field4: String? = null,
    var field5: String? = null,
    var field6: String? = null,
    var field7: String? = null,
    var field8: String? = null,
    var field9: String? = null,
    var field10: String? = null,
    var field11: String? = null,
    var field12: String? = null,
    var field13: String? = null,
    var field14: String? = null,
    var field15: String? = null,
    var field16: String? = null,
    var field17: String? = null,
    var field18: String? = null,
    var field19: String? = null,
    var field20: String? = null
) {

    fun isMddDetailsEmpty(): Boolean {
        // Returns false as soon as any field holds a non-null value, whatever that value is.
        return field1 == null &&
                field2 == null &&
                field3 == null &&
                field4 == null &&
                field5 == null &&
                field6 == null &&
                field7 == null &&
                field8 == null &&
                field9 == null &&
                field10 == null &&
                field11 == null &&
                field12 == null &&
                field13 == null &&
                field14 == null &&
                field15 == null &&
                field16 == null &&
                field17 == null &&
                field18 == null &&
                field19 == null &&
                field20 == null
    }

    /**
     * @param mddDetails if null, nothing happens
     */
    fun mergeWithMddDetails(mddDetails: DefaultMddDetails?): DefaultMddDetails {
        // Only non-null fields of the argument overwrite this instance, so a merge can never clear
        // a field. Example: if this has field1 "A" and the argument has field1 null and field2
        // "B", the result keeps field1 "A" and gets field2 "B".
        mddDetails?.let {
            mddDetails.field1?.let { field1 = it }
            mddDetails.field2?.let { field2 = it }
            mddDetails.field3?.let { field3 = it }
            mddDetails.field4?.let { field4 = it }
            mddDetails.field5?.let { field5 = it }
            mddDetails.field6?.let { field6 = it }
            mddDetails.field7?.let { field7 = it }
            mddDetails.field8?.let { field8 = it }
            mddDetails.field9?.let { field9 = it }
            mddDetails.field10?.let { field10 = it }
            mddDetails.field11?.let { field11 = it }
            mddDetails.field12?.let { field12 = it }
            mddDetails.field13?.let { field13 = it }
            mddDetails.field14?.let { field14 = it }
            mddDetails.field15?.let { field15 = it }
            mddDetails.field16?.let { field16 = it }
            mddDetails.field17?.let { field17 = it }
            mddDetails.field18?.let { field18 = it }
            mddDetails.field19?.let { field19 = it }
            mddDetails.field20?.let { field20 = it }
        }
        // Returns this same mutated instance, not a new object.
        return this
    }

    fun toApiMddDetails(): MddDetails {
        // The fields are passed by position, so their order must match the parameter order of the
        // MddDetails constructor.
        return MddDetails(
            field1, field2, field3, field4, field5, field6, field7, field8, field9, field10,
            field11, field12, field13, field14, field15, field16, field17, field18, field19, field20
        )
    }
}
