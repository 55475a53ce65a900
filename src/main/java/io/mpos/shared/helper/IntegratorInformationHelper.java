/*
 * Turns a transaction status details code into a short text for the integrator. For the
 * declined-verification code it formats the verification results. For any other code it takes the
 * localized text for the code's name in the given locale.
 */
package io.mpos.shared.helper;

import io.mpos.core.common.obfuscated.VerificationResultsFormatter;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionVerificationResults;
import io.mpos.transactions.TransactionWorkflowType;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class IntegratorInformationHelper {

	public String getInformation(final TransactionStatusDetailsCodes statusDetailsCode,
			final Locale locale, final TransactionType transactionType,
			final TransactionWorkflowType workflowType,
			final TransactionVerificationResults verificationResults) {
		// With no code there is no information, so it returns null without touching localization.
		if (statusDetailsCode == null) {
			return null;
		}
		if (statusDetailsCode == TransactionStatusDetailsCodes.DECLINED_VERIFICATION_FAILED) {
			return getInformationFromVerificationResults(statusDetailsCode, locale, transactionType, workflowType, verificationResults);
		}
		return getInformationFromStatusDetailsCodes(statusDetailsCode, locale);
	}

	private String getInformationFromStatusDetailsCodes(
			final TransactionStatusDetailsCodes statusDetailsCode,
			final Locale locale) {
		final String[] centeredLocalizationArray = LocalizationServer.getInstance()
				.getCenteredLocalizationArray(LocalizationPromptParameters
						.create(statusDetailsCode.name())
						.locale(locale)
						.build());
		// Only the first centered line is used, trimmed. A null or empty lookup gives null.
		if (centeredLocalizationArray != null && centeredLocalizationArray.length > 0) {
			return centeredLocalizationArray[0].trim();
		}
		return null;
	}

	private String getInformationFromVerificationResults(
			final TransactionStatusDetailsCodes statusDetailsCode,
			final Locale locale, final TransactionType transactionType,
			final TransactionWorkflowType workflowType,
			final TransactionVerificationResults verificationResults) {

		// The formatter is built from the locale, transaction type, workflow type and status code,
		// and its plain output is an array of strings.
		final VerificationResultsFormatter resultsFormatter = new VerificationResultsFormatter(
				null, -1, locale, transactionType, workflowType,
				statusDetailsCode);
		final String[] formattedVerificationResults = resultsFormatter
				.formatVerificationResultsPlain(verificationResults);

		final List<String> strings = Arrays
				.asList(formattedVerificationResults);
		// The first formatted entry is dropped and the rest are joined with commas. For example,
		// ["A", "B", "C"] gives "B,C", and a one-entry array gives an empty string.
		return String.join(",", strings.subList(1, strings.size()));
	}
}
