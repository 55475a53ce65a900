package io.mpos.shared.helper;

import io.mpos.core.common.obfuscated.TransactionVerificationPrompts;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionVerificationResults;
import io.mpos.transactions.TransactionWorkflowType;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Turns a transaction's detailed status code into a single readable string for integrators. A null
 * code yields null. DECLINED_VERIFICATION_FAILED is expanded from the verification results through
 * TransactionVerificationPrompts. Every other code is looked up by its enum name in the
 * LocalizationServer for the given locale.
 */
public class IntegratorInformationHelper {

    public String getInformation(TransactionStatusDetailsCodes detailedErrorCode, Locale locale, TransactionType transactionType, TransactionWorkflowType intentWorkflow, TransactionVerificationResults verificationResults) {
        if (detailedErrorCode == null) {
            return null;
        }

        if (detailedErrorCode == TransactionStatusDetailsCodes.DECLINED_VERIFICATION_FAILED) {
            return getInformationFromVerificationResults(detailedErrorCode, locale, transactionType, intentWorkflow, verificationResults);
        } else {
            return getInformationFromStatusDetailsCodes(detailedErrorCode, locale);
        }
    }

    private String getInformationFromStatusDetailsCodes(TransactionStatusDetailsCodes detailedErrorCode, Locale locale) {
        String[] localizedLines = LocalizationServer.getInstance().getCenteredLocalizationArray(LocalizationPromptParameters.create(detailedErrorCode.name()).locale(locale).build());

        if (localizedLines != null && localizedLines.length > 0) {
            // Only the first localized line is used, trimmed of surrounding whitespace; a null or
            // empty array gives null.
            return localizedLines[0].trim();
        }
        return null;
    }

    private String getInformationFromVerificationResults(TransactionStatusDetailsCodes detailedErrorCode, Locale locale, TransactionType transactionType, TransactionWorkflowType intentWorkflow, TransactionVerificationResults verificationResults) {
        String[] resultArrayWithPriorityInvalidationCode = new TransactionVerificationPrompts(null, -1, locale, transactionType, intentWorkflow, detailedErrorCode).formatBasicVerificationResults(verificationResults);

        // Drops the first entry, the priority invalidation code, and keeps the rest in order; for
        // example, a result of three entries a, b, c yields "b,c" after the join below.
        List<String> resultArrayWithoutPriorityInvalidationCode = Arrays.asList(resultArrayWithPriorityInvalidationCode).subList(1, resultArrayWithPriorityInvalidationCode.length);


        String t = String.join(",", resultArrayWithoutPriorityInvalidationCode);

        return t;
    }
}
