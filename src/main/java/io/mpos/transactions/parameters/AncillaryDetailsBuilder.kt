/*
 * Collects ancillary-purchase fields into a flat string map under "ancillary." keys, checking each
 * value as its setter runs, and keeps service-detail builders aside. build() copies that map, then
 * adds each service builder's output under an index-numbered "service[n]." key and wraps the
 * result in AncillaryDetailsParameters.
 */
package io.mpos.transactions.parameters

import io.mpos.transactions.CreditReasonIndicator
import io.mpos.transactions.parameters.validation.ParametersValidationUtils

/**
 * Gives each indicator the one-letter code stored in the map; the when must stay exhaustive, so a
 * new enum constant will not compile until it gets a code here.
 */
private fun CreditReasonIndicator.toCode(): String {
    return when (this) {
        CreditReasonIndicator.ANCILLARY_CANCELLATION -> "A"
        CreditReasonIndicator.AIRLINE_AND_ANCILLARY_CANCELLATION -> "B"
        CreditReasonIndicator.AIRLINE_CANCELLATION -> "C"
        CreditReasonIndicator.OTHER -> "O"
        CreditReasonIndicator.PARTIAL_REFUND -> "P"
    }
}

class AncillaryDetailsBuilder {

    /**
     * Keys are the final output names; calling a setter again overwrites its earlier value.
     */
    private val map: MutableMap<String, String> = HashMap()

    /**
     * Kept unbuilt until build(), so the order of this list fixes each service's index.
     */
    private val serviceDetailsList: MutableList<ServiceDetailsBuilder> = ArrayList()

    companion object {
        private const val MAX_CONNECTED_TICKET_NUMBER_LENGTH = 15
        private const val MAX_FEE_DESCRIPTION_LENGTH = 100
        private const val MAX_PASSENGER_NAME_LENGTH = 20
        private const val MAX_TICKET_NUMBER_LENGTH = 15
    }

    fun connectedTicketNumber(connectedTicketNumber: String): AncillaryDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(connectedTicketNumber, MAX_CONNECTED_TICKET_NUMBER_LENGTH, "connected ticket number")
        map["ancillary.connectedTicketNumber"] = connectedTicketNumber
        return this
    }

    fun creditReasonIndicator(creditReasonIndicator: CreditReasonIndicator): AncillaryDetailsBuilder {
        map["ancillary.creditReasonIndicator"] = creditReasonIndicator.toCode()
        return this
    }

    /**
     * Unlike the other text fields, this one is checked for allowed characters as well as for its
     * 100-character limit.
     */
    fun feeDescription(feeDescription: String): AncillaryDetailsBuilder {
        ParametersValidationUtils.assertValidAlphanumericSpaces(feeDescription, MAX_FEE_DESCRIPTION_LENGTH, "fee description")
        map["ancillary.feeDescription"] = feeDescription
        return this
    }

    fun passengerName(passengerName: String): AncillaryDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(passengerName, MAX_PASSENGER_NAME_LENGTH, "passenger name")
        map["ancillary.passengerName"] = passengerName
        return this
    }

    fun ticketNumber(ticketNumber: String): AncillaryDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(ticketNumber, MAX_TICKET_NUMBER_LENGTH, "ticket number")
        map["ancillary.ticketNumber"] = ticketNumber
        return this
    }

    /**
     * Appends rather than replaces, so repeated calls accumulate and a builder added twice yields
     * two indices; builders are held by reference, so later changes to them before build() are
     * included.
     */
    fun addServiceDetails(serviceDetailsList: List<ServiceDetailsBuilder>): AncillaryDetailsBuilder {
        this.serviceDetailsList.addAll(serviceDetailsList)
        return this
    }

    internal fun build(): AncillaryDetailsParameters {
        // Works on a copy, so build() leaves the builder unchanged and can be called again.
        val map = HashMap(this.map)
        serviceDetailsList.forEachIndexed { serviceIndex, builder ->
            builder.build().forEach {
                // For the second builder, a key "service.name" becomes "service[1].name"; a key
                // without that prefix is still placed under "service[1].".
                map["service[$serviceIndex].${it.key.removePrefix("service.")}"] = it.value
            }
        }

        return AncillaryDetailsParameters(map)
    }
}
