package io.mpos.transactions

/**
 * The industry-specific data of a transaction.
 */
data class AdditionalDetails(
    val airlineDetails: AirlineDetails?,
    val ancillaryDetails: AncillaryDetails?,
    val autoRentalDetails: AutoRentalDetails?,
    val billingDetails: BillingDetails?,
    val lodgingDetails: LodgingDetails?,
    val mddDetails: MddDetails?,
    val shippingDetails: ShippingDetails?
)
