/*
 * Wraps an SDK Transaction and passes every call straight through to it, except status and status
 * details, which this wrapper holds itself. Those two values are copied from the wrapped
 * transaction once, at construction, and change only when makeErrorWithReason is called. The
 * wrapper can therefore report a transaction as failed with a chosen reason code while card,
 * receipt, amount and other data still come live from the original. AutoreversalSchedulerImpl
 * hands such a wrapper back to callers when it schedules a void.
 */
package io.sydatra.payserver.server.service.sdk

import io.mpos.accessories.AccessoryDetails
import io.mpos.errors.MposError
import io.mpos.paymentdetails.PaymentDetails
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters
import io.mpos.transactions.CardDetails
import io.mpos.transactions.Currency
import io.mpos.transactions.DccDetails
import io.mpos.transactions.GiftCardDetails
import io.mpos.transactions.IncrementalAuthorizationDetails
import io.mpos.transactions.ProcessingDetails
import io.mpos.transactions.RefundDetails
import io.mpos.transactions.ShopperDetails
import io.mpos.transactions.Transaction
import io.mpos.transactions.TransactionDetails
import io.mpos.transactions.TransactionMode
import io.mpos.transactions.TransactionState
import io.mpos.transactions.TransactionStatus
import io.mpos.transactions.TransactionStatusDetails
import io.mpos.transactions.TransactionStatusDetailsCodes
import io.mpos.transactions.TransactionType
import io.mpos.transactions.TransactionVerificationResults
import io.mpos.transactions.receipts.ClearingDetails
import io.mpos.transactions.receipts.Receipt
import java.math.BigDecimal
import java.util.TimeZone

class ProxyTransaction(private val transaction: Transaction) : Transaction {
    /**
     * Read once here, so later status changes on the wrapped transaction are not seen through this
     * wrapper; getStatus keeps returning this copy until makeErrorWithReason replaces it.
     */
    private var overriddenStatus: TransactionStatus = transaction.status
    /**
     * Copied at construction alongside the status so the two stay a matching pair until both are
     * overwritten together.
     */
    private var overriddenStatusDetails: TransactionStatusDetails = transaction.statusDetails

    override fun canBeAborted(): Boolean {
        return transaction.canBeAborted()
    }

    override fun getAccessoryDetails(): AccessoryDetails? {
        return transaction.accessoryDetails
    }

    override fun getAmount(): BigDecimal? {
        return transaction.amount
    }

    override fun getCardDetails(): CardDetails? {
        return transaction.cardDetails
    }

    override fun getClearingDetails(): ClearingDetails? {
        return transaction.clearingDetails
    }

    override fun getCreatedTimeZone(): TimeZone? {
        return transaction.createdTimeZone
    }

    override fun getCreatedTimestamp(): Long {
        return transaction.createdTimestamp
    }

    override fun getCurrency(): Currency? {
        return transaction.currency
    }

    override fun getCustomIdentifier(): String? {
        return transaction.customIdentifier
    }

    override fun getCustomerReceipt(): Receipt? {
        return transaction.customerReceipt
    }

    override fun getDccDetails(): DccDetails? {
        return transaction.dccDetails
    }

    override fun getDetails(): TransactionDetails? {
        return transaction.details
    }

    override fun getError(): MposError? {
        return transaction.error
    }

    override fun getGiftCardDetails(): GiftCardDetails? {
        return transaction.giftCardDetails
    }

    override fun getGroupIdentifier(): String? {
        return transaction.groupIdentifier
    }

    override fun getIdentifier(): String? {
        return transaction.identifier
    }

    override fun getIncrementalAuthorizationDetails(): IncrementalAuthorizationDetails? {
        return transaction.incrementalAuthorizationDetails
    }

    override fun getMerchantReceipt(): Receipt? {
        return transaction.merchantReceipt
    }

    override fun getMode(): TransactionMode? {
        return transaction.mode
    }

    override fun getPaymentDetails(): PaymentDetails? {
        return transaction.paymentDetails
    }

    override fun getProcessingDetails(): ProcessingDetails? {
        return transaction.processingDetails
    }

    override fun getReferencedTransactionIdentifier(): String? {
        return transaction.referencedTransactionIdentifier
    }

    override fun getRefundDetails(): RefundDetails? {
        return transaction.refundDetails
    }

    override fun getSessionIdentifier(): String? {
        return transaction.sessionIdentifier
    }

    override fun getShopperDetails(): ShopperDetails? {
        return transaction.shopperDetails
    }

    override fun getState(): TransactionState? {
        return transaction.state
    }

    @Deprecated("Deprecated in Java")
    override fun getStatementDescriptor(): String? {
        return transaction.statementDescriptor
    }

    override fun getSubject(): String? {
        return transaction.subject
    }

    override fun getTippingParameters(): TippingParameters? {
        return transaction.tippingParameters
    }

    /**
     * Writes through to the wrapped transaction, so the new tipping parameters are visible to
     * anyone holding the original object as well.
     */
    override fun setTippingParameters(tippingParameters: TippingParameters?) {
        transaction.tippingParameters = tippingParameters
    }

    override fun getType(): TransactionType? {
        return transaction.type
    }

    override fun getVerificationResults(): TransactionVerificationResults? {
        return transaction.verificationResults
    }

    override fun isCaptured(): Boolean {
        return transaction.isCaptured
    }

    /**
     * Changes this instance in place and returns it, so a caller can wrap and mark in one
     * expression. For example, ERROR_AUTOREVERSAL_ERROR makes getStatus return ERROR and
     * getStatusDetails return the details object built from that code. Only these two fields
     * change; the wrapped transaction is not touched.
     */
    fun makeErrorWithReason(reason: TransactionStatusDetailsCodes): ProxyTransaction {
        overriddenStatus = TransactionStatus.ERROR
        overriddenStatusDetails = ProxyTransactionStatusDetails(reason)
        return this
    }

    /**
     * Returns the held copy, not transaction.status, so an error set by makeErrorWithReason wins
     * over whatever the wrapped transaction reports.
     */
    override fun getStatus(): TransactionStatus? {
        return overriddenStatus
    }

    override fun getStatusDetails(): TransactionStatusDetails? {
        return overriddenStatusDetails
    }
}
