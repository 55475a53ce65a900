package io.mpos.platform;

import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionVerificationResults;
import io.mpos.transactions.TransactionWorkflowType;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Provider of localized user facing texts for statusDetails messages.
 */
public interface LocalizationToolbox {

	/**
	 * Returns the locale used for formatting and localized texts.
	 * @return the locale
	 */
    Locale getLocale();

    /**
     * Formats the given date using the current locale.
     *
     * @param timestamp the date to format
     * @return the formatted string
     */
    String formatDate(long timestamp);
    
    /**
     * Formats the given time and date using the current locale.
     *
     * @param timestamp the date to format
     * @return the formatted string
     */
    String formatTimeAndDate(long timestamp);
    
    /**
     * Formats the given amount using the current locale.
     *
     * @param amount   the amount
     * @param currency the related currency
     * @return the formatted string
     */
    String formatAmount(BigDecimal amount, Currency currency);
    
    /**
     * Returns the text, which is suitable for providing feedback to the merchant about the status details of a transaction.
     * Depending on the type, the kind of the workflow and the verification results, the text is adjusted in order to provide a suitable user feedback.
     *
     * @param statusDetailsCode    the status details code
     * @param transactionType      the type of the transaction
     * @param transactionWorkflowType the kind of the workflow (e.g. MOTO)
     * @param verificationResults  results of payment verifications
     * @return a localized string
     */
	String getInformation(TransactionStatusDetailsCodes statusDetailsCode, TransactionType transactionType,
						  TransactionWorkflowType transactionWorkflowType, TransactionVerificationResults verificationResults);


}
