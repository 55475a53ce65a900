/*
 * Holds one serializable backend metrics record: nested data classes group accessory, provider,
 * transaction, SDK, memory and tipping details, and trace points build up in a list. Almost every
 * field is nullable and defaults to null, so a record can be filled in step by step.
 */
package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendMetricsDTO (

    var reference: String? = null,

    val tracepoints: List<TracePoint> = ArrayList(),

    var accessory: Accessory? = null,

    var provider: Provider? = null,

    var transaction: Transaction? = null,

    var phone: String? = null,

    var statusDetails: String? = null,

    var status: String? = null,

    var sdkDetails: SdkDetails? = null,

    var memoryUsage: MemoryUsage? = null,

    var tipping: Tipping? = null

) {

    /**
     * Appends in call order. A copy() made with the data class shares this same list, so points
     * added here show up in that copy too.
     */
    fun addTracepoint(tracePoint: TracePoint) {
        // the list is exposed read-only but is expected to be mutable underneath
        (tracepoints as MutableList<TracePoint>).add(tracePoint)
    }

    @Serializable
    data class TracePoint (

        var c: String? = null,

        var a: String? = null,

        var t: String? = null,

        var e: String? = null,

        var i: String? = null

    )

    @Serializable
    data class Accessory (

        var serialNumber: String? = null,

        var type: String? = null,

        var identifier: String? = null,

        var connectionType: String? = null

    )

    @Serializable
    data class Provider (

        var mode: String? = null,

        var merchant: String? = null

    )

    @Serializable
    data class Transaction (

        var identifier: String? = null,

        var session: String? = null

    )

    @Serializable
    data class MemoryUsage (

        var usedMemory: String? = null,

        var freeMemory: String? = null

	)

    /**
     * A null featureToggles list is kept apart from an empty one.
     */
    @Serializable
    data class SdkDetails (

        var featureToggles: List<String>? = null,

        var integrationType: String? = null

    )

    /**
     * Unlike the other nested types, both fields are required with no defaults, so decoding fails
     * if either is missing; the parent's tipping may still be null.
     */
    @Serializable
    data class Tipping(
        var tippingType: String,
        var parameters: TippingParametersDTO
    )

}
