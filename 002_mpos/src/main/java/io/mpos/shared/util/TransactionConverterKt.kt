/*
 * Converts an internal BaseTransaction into the public Transaction model. Most fields are copied
 * as they are. Surcharge details are converted, EmvDetails is built from the receipt details, and
 * the industry-specific detail groups are gathered into an optional AdditionalDetails.
 */
package io.mpos.shared.util

import io.mpos.shared.transactions.BaseTransaction
import io.mpos.transactions.AdditionalDetails
import io.mpos.transactions.EmvDetails
import io.mpos.transactions.Transaction

fun BaseTransaction.toTransaction(): Transaction {
    // Arguments are positional, so their order must match the Transaction constructor. The abort
    // flag is whatever canBeAborted() returns at conversion time, and EmvDetails is created even
    // without receiptDetails, with every field null.
    return Transaction(
            amount,
            currency,
            subject,
            type,
            mode,
            isCaptured,
            details,
            paymentDetails,
            refundDetails,
            clearingDetails,
            cardDetails,
            shopperDetails,
            dccDetails,
            surchargeDetails?.toSurchargeDetails(),
            giftCardDetails,
            accessoryDetails,
            state,
            status,
            statusDetails,
            error,
            sessionIdentifier,
            identifier,
            groupIdentifier,
            referencedTransactionIdentifier,
            customIdentifier,
            createdTimestamp,
            processingDetails,
            canBeAborted(),
            merchantReceipt,
            customerReceipt,
            verificationResults,
            createdTimeZone,
            incrementalAuthorizationDetails,
            tippingParameters,
            merchantDetails,
            taxDetails,
            installmentDetails,
            ebtDetails,
            EmvDetails(
                    receiptDetails?.authorizationCode,
                    receiptDetails?.applicationId,
                    receiptDetails?.applicationLabel,
                    receiptDetails?.terminalVerificationResult,
                    receiptDetails?.transactionStatusInformation
            ),
            toAdditionalDetails()
    )
}

/**
 * Returns null only when all seven groups are null. Otherwise each present group is converted and
 * absent ones stay null, though lodgingDetails passes through unconverted.
 */
private fun BaseTransaction.toAdditionalDetails(): AdditionalDetails? {
    val allParameters = listOf(airlineDetails, ancillaryDetails, autoRentalDetails, billingDetails, lodgingDetails, mddDetails, shippingDetails)
    val allNull = allParameters.all { it == null }
    return if (allNull) null else AdditionalDetails(
            airlineDetails?.toApiAirlineDetails(),
            ancillaryDetails?.toApiAncillaryDetails(),
            autoRentalDetails?.toApiAutoRentalDetails(),
            billingDetails?.toApiBillingDetails(),
            lodgingDetails,
            mddDetails?.toApiMddDetails(),
            shippingDetails?.toApiShippingDetails()
    )
}
