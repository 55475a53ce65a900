/*
 * Turns transaction verification results into formatted prompt strings. It gathers the checks that
 * did not pass and the checks that were not done, then hands both lists and their two heading
 * prompts to the formatter.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.transactions.TransactionVerificationResult;
import io.mpos.transactions.TransactionVerificationResults;

import java.util.LinkedList;
import java.util.List;

class VerificationPromptMapper {

    private final LocalizedPromptFormatter promptFormatter;

    public VerificationPromptMapper(LocalizedPromptFormatter promptFormatter) {
        this.promptFormatter = promptFormatter;
    }

    public String[] getVerificationPrompts(TransactionVerificationResults results) {
        List<LocalizationPrompt> notPassed = collectPrompts(results, TransactionVerificationResult.NOT_PASSED);
        List<LocalizationPrompt> notChecked = collectPrompts(results, TransactionVerificationResult.NOT_CHECKED);
        return promptFormatter.formatVerificationPrompts(notPassed, notChecked, LocalizationPrompt.VERIFICATION_RESULT_NOT_PASSED, LocalizationPrompt.VERIFICATION_RESULT_NOT_CHECKED);
    }

    /**
     * Tests the checks in a fixed order: CVV, postal code, then address number. It adds the prompt
     * of each check whose result equals the wanted one, and returns an empty list if none match.
     * For example, CVV NOT_PASSED and postal code NOT_CHECKED give [CVV] for not passed and
     * [POSTAL_CODE] for not checked.
     */
    private List<LocalizationPrompt> collectPrompts(TransactionVerificationResults results, TransactionVerificationResult result) {
        List<LocalizationPrompt> localizationPromptList = new LinkedList<>();

        if (results.getCvvResult() == result) {
            localizationPromptList.add(LocalizationPrompt.VERIFICATION_RESULT_CVV);
        }

        if (results.getAvsZipCodeResult() == result) {
            localizationPromptList.add(LocalizationPrompt.VERIFICATION_RESULT_POSTAL_CODE);
        }

        if (results.getAvsStreetResult() == result) {
            localizationPromptList.add(LocalizationPrompt.VERIFICATION_RESULT_ADDRESS_NUMBER);
        }
        return localizationPromptList;
    }

}
