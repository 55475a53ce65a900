package io.mpos.transactions.receipts

/**
 * Enum listing known line item keys that can be used to look up a specific line item in a [SimpleReceipt].
 */
enum class ReceiptLineItemKey(private val key: String) {
    /**
     * Key used to indicate that the line item's key could not be resolved.
     */
    UNKNOWN("Unknown"),

    /**
     * Key used to denote the receipt type.
     */
    RECEIPT_TYPE("ReceiptType"),

    /**
     * Key used to denote the transaction type of the transaction that was executed.
     */
    TRANSACTION_TYPE("TransactionType"),

    /**
     * Key used to denote the subject of the transaction that was executed.
     */
    SUBJECT("Subject"),

    /**
     * Key associated with the main identifier for a transaction. This could, for
     * example, be a transaction identifier or a merchant account identifier.
     */
    IDENTIFIER("Identifier"),

    /**
     * Key associated with the amount of a transaction.
     */
    AMOUNT("Amount"),

    /**
     * Key associated with the currency of a transaction.
     */
    CURRENCY("Currency"),

    /**
     * Key associated with the amount and currency of a transaction.
     */
    AMOUNT_AND_CURRENCY("AmountAndCurrency"),

    /**
     * Key associated with a transactions total amount and currency.
     */
    TOTAL_AMOUNT_AND_CURRENCY("TotalAmountAndCurrency"),

    /**
     * Key associated with a transactions purchase amount and currency.
     */
    PURCHASE_AMOUNT_AND_CURRENCY("PurchaseAmountAndCurrency"),

    /**
     * Key associated with a transactions cashback amount and currency.
     */
    CASHBACK_AMOUNT_AND_CURRENCY("CashbackAmountAndCurrency"),

    /**
     * Key associated with a transactions included tip amount and currency.
     */
    INCLUDED_TIP_AMOUNT_AND_CURRENCY("IncludedTipAmountAndCurrency"),

    /**
     * Key associated with the date of a transaction.
     */
    DATE("Date"),

    /**
     * Key associated with the time of a transaction.
     */
    TIME("Time"),

    /**
     * Key associated with the status text of a transaction.
     */
    STATUS_TEXT("StatusText"),

    /**
     * Key associated with the status code of a transaction.
     */
    STATUS("Status"),
    /**
     * Keys for header and footer line items. They have no doc comments, so their meaning rests on
     * how receipts fill them.
     */
    HEADER("Header"),
    MERCHANT_HEADER("MerchantHeader"),
    MERCHANT_FOOTER("MerchantFooter"),

    /**
     * Key associated with information about the remaining balance on the payment
     * card related to this transaction.
     */
    PAYMENT_DETAILS_REMAINING_BALANCE("PaymentDetailsRemainingBalance"),
    /**
     * Every PAYMENT_DETAILS_ constant, including those declared around this block, also appears in
     * allPaymentDetails. A new one has to be added there by hand or that list leaves it out.
     */
    PAYMENT_DETAILS_SCHEME_OR_LABEL("PaymentDetailsSchemeOrLabel"),
    PAYMENT_DETAILS_MASKED_ACCOUNT("PaymentDetailsMaskedAccount"),
    PAYMENT_DETAILS_AUTH_RESPONSE_CODE("PaymentDetailsAuthResponseCode"),
    PAYMENT_DETAILS_SOURCE("PaymentDetailsSource"),
    PAYMENT_DETAILS_ACCOUNT_SEQUENCE_NUMBER("PaymentDetailsAccountSequenceNumber"),
    PAYMENT_DETAILS_EMV_APPLICATION_ID("PaymentDetailsEMVApplicationID"),
    PAYMENT_DETAILS_CUSTOMER_VERIFICATION("PaymentDetailsCustomerVerification"),
    PAYMENT_DETAILS_CUSTOMER_VERIFICATION_MESSAGE("PaymentDetailsCustomerVerificationMessage"),
    PAYMENT_DETAILS_TC("PaymentDetailsTC"),
    PAYMENT_DETAILS_AAC("PaymentDetailsAAC"),
    PAYMENT_DETAILS_EXPIRATION_DATE("PaymentDetailsExpirationDate"),
    PAYMENT_DETAILS_MAGSTRIPE_SERVICE_CODE("PaymentDetailsMagstripeServiceCode"),
    PAYMENT_DETAILS_AUTHORIZATION_MODE("PaymentDetailsAuthorizationMode"),
    PAYMENT_DETAILS_HOST_RESPONSE("PaymentDetailsHostResponse"),
    PAYMENT_DETAILS_TEST_CARD("PaymentDetailsTestCard"),

    /**
     * Key associated with the Terminal Verification Result (TVR) for the EMV transaction.
     */
    PAYMENT_DETAILS_TVR("PaymentDetailsTvr"),

    /**
     * Key associated with the Transaction Status Information (TSI) for the EMV transaction.
     */
    PAYMENT_DETAILS_TSI("PaymentDetailsTsi"),
    PAYMENT_DETAILS_POS_SEQUENCE_NUMBER("PaymentDetailsPosSequenceNumber"),
    PAYMENT_DETAILS_CARD_TYPE("PaymentDetailsCardType"),
    PAYMENT_DETAILS_ACCOUNT_TYPE("PaymentDetailsAccountType"),
    PAYMENT_DETAILS_BANK_RESPONSE_CODE("PaymentDetailsBankResponseCode"),
    PAYMENT_DETAILS_ISO_RESPONSE_CODE ("PaymentDetailsIsoResponseCode"),
    PAYMENT_DETAILS_APPROVAL_CODE("PaymentDetailsApprovalCode"),
    /**
     * Every CLEARING_DETAILS_ constant also appears in allClearingDetails. A new one has to be
     * added there too.
     */
    CLEARING_DETAILS_TRANSACTION_IDENTIFIER("ClearingDetailsTransactionIdentifier"),
    CLEARING_DETAILS_ORIGINAL_TRANSACTION_IDENTIFIER("ClearingDetailsOriginalTransactionIdentifier"),
    CLEARING_DETAILS_AUTHORIZATION_CODE("ClearingDetailsAuthorizationCode"),
    /**
     * The constant name says IDENTIFIER but its key string says "Id". The key string is what
     * getKey returns.
     */
    CLEARING_DETAILS_MERCHANT_IDENTIFIER("ClearingDetailsMerchantId"),
    CLEARING_DETAILS_TERMINAL_ID("ClearingDetailsTerminalId"),
    CLEARING_DETAILS_REASON_CODE("ClearingDetailsReasonCode"),
    /**
     * MESSAGES_, MERCHANT_DETAILS_ and the keys after them have no grouping list in the companion
     * object.
     */
    MESSAGES_RETENTION_REMINDER("MessagesRetentionReminder"),
    MESSAGES_MERCHANT_DECLARATION("MessagesMerchantDeclaration"),
    MERCHANT_DETAILS_PUBLIC_NAME("MerchantDetailsPublicName"),
    MERCHANT_DETAILS_CONTACT("MerchantDetailsContact"),
    MERCHANT_DETAILS_ADDRESS("MerchantDetailsAddress"),
    MERCHANT_DETAILS_ZIP("MerchantDetailsZip"),
    MERCHANT_DETAILS_CITY("MerchantDetailsCity"),
    MERCHANT_DETAILS_COUNTRY("MerchantDetailsCountry"),
    MERCHANT_DETAILS_ADDITIONAL_INFORMATION("MerchantDetailsAdditionalInformation"),
    MERCHANT_DETAILS_STORE_NAME("MerchantDetailsStoreName"),
    MERCHANT_DETAILS_SIRET_NO("MerchantDetailsSiretNo"),
    MERCHANT_DETAILS_BANK_CODE("MerchantDetailsBankCode"),
    MERCHANT_DETAILS_MID("MerchantDetailsMid"),
    MERCHANT_DETAILS_NLSA("MerchantDetailsNlsa"),
    OFFLINE_EMV_DATA("OfflineEmvData"),
    DCC_CONVERSION_RATE("DccConversionRate"),
    DCC_MARKUP("DccMarkup"),
    DCC_CONVERTED_AMOUNT_AND_CURRENCY("DccConvertedAmountAndCurrency"),
    DCC_DISCLAIMER("DccDisclaimer"),
    SIGNATURE("Signature"),
    DUPLICATE("Duplicate"),
    RECEIPT_FOOTER("ReceiptFooter");

    /**
     * Key strings are set per constant rather than derived from name. Renaming a constant
     * therefore leaves its key unchanged, and editing a string changes the key without touching
     * the constant.
     */
    fun getKey(): String = key

    companion object {
        /**
         * The list order differs from declaration order. For example,
         * PAYMENT_DETAILS_REMAINING_BALANCE is declared first among these but sits seventh here.
         * Callers iterating this list see this order.
         */
        val allPaymentDetails: List<ReceiptLineItemKey> = listOf(
            PAYMENT_DETAILS_SCHEME_OR_LABEL,
            PAYMENT_DETAILS_MASKED_ACCOUNT,
            PAYMENT_DETAILS_SOURCE,
            PAYMENT_DETAILS_EMV_APPLICATION_ID,
            PAYMENT_DETAILS_ACCOUNT_SEQUENCE_NUMBER,
            PAYMENT_DETAILS_CUSTOMER_VERIFICATION,
            PAYMENT_DETAILS_REMAINING_BALANCE,
            PAYMENT_DETAILS_EXPIRATION_DATE,
            PAYMENT_DETAILS_MAGSTRIPE_SERVICE_CODE,
            PAYMENT_DETAILS_TC,
            PAYMENT_DETAILS_AAC,
            PAYMENT_DETAILS_AUTHORIZATION_MODE,
            PAYMENT_DETAILS_HOST_RESPONSE,
            PAYMENT_DETAILS_TEST_CARD,
            PAYMENT_DETAILS_APPROVAL_CODE,
            PAYMENT_DETAILS_AUTH_RESPONSE_CODE,
            PAYMENT_DETAILS_CUSTOMER_VERIFICATION_MESSAGE,
            PAYMENT_DETAILS_TVR,
            PAYMENT_DETAILS_TSI,
            PAYMENT_DETAILS_POS_SEQUENCE_NUMBER,
            PAYMENT_DETAILS_CARD_TYPE,
            PAYMENT_DETAILS_ACCOUNT_TYPE,
            PAYMENT_DETAILS_BANK_RESPONSE_CODE,
            PAYMENT_DETAILS_ISO_RESPONSE_CODE
        )

        /**
         * This holds all six CLEARING_DETAILS_ constants, in declaration order.
         */
        val allClearingDetails: List<ReceiptLineItemKey> = listOf(
            CLEARING_DETAILS_TRANSACTION_IDENTIFIER,
            CLEARING_DETAILS_ORIGINAL_TRANSACTION_IDENTIFIER,
            CLEARING_DETAILS_AUTHORIZATION_CODE,
            CLEARING_DETAILS_MERCHANT_IDENTIFIER,
            CLEARING_DETAILS_TERMINAL_ID,
            CLEARING_DETAILS_REASON_CODE
        )
    }
}
