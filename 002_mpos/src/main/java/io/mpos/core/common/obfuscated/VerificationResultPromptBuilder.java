/*
 * Sorts the CVV, postal code and street checks into those that did not pass and those that were
 * not checked. It then hands both lists to LocalizedPromptFormatter to render the final lines.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.transactions.TransactionVerificationResult;
import io.mpos.transactions.TransactionVerificationResults;

import java.util.LinkedList;
import java.util.List;

class VerificationResultPromptBuilder {

    private final LocalizedPromptFormatter promptContext;

    public VerificationResultPromptBuilder(LocalizedPromptFormatter promptContext) {
        this.promptContext = promptContext;
    }

    /**
     * Each check holds one result, so it lands in at most one list. For example, CVV NOT_PASSED,
     * ZIP NOT_CHECKED and street PASSED give the lists [CVV] and [POSTAL_CODE], and street appears
     * in neither.
     */
    public String[] formatResults(TransactionVerificationResults verificationResults) {
        List<LocalizationPrompt> notPasssedPrompts = collectResultPrompts(verificationResults,
                TransactionVerificationResult.NOT_PASSED);
        List<LocalizationPrompt> notCheckedPrompts = collectResultPrompts(verificationResults,
                TransactionVerificationResult.NOT_CHECKED);
        return promptContext.formatVerificationPrompts(
                notPasssedPrompts, notCheckedPrompts,
                LocalizationPrompt.VERIFICATION_RESULT_NOT_PASSED,
                LocalizationPrompt.VERIFICATION_RESULT_NOT_CHECKED);
    }

    private List<LocalizationPrompt> collectResultPrompts(TransactionVerificationResults verificationResults,
                                                          TransactionVerificationResult verificationResult) {
        // The order is fixed as CVV, postal code, then address number, and it sets the order of
        // names in the rendered list.
        List<LocalizationPrompt> prompts = new LinkedList<>();

        // Enum identity comparison; a null result never matches, so that check is left out of both
        // lists.
        if (verificationResults.getCvvResult() == verificationResult) {
            prompts.add(LocalizationPrompt.VERIFICATION_RESULT_CVV);
        }
        if (verificationResults.getAvsZipCodeResult() == verificationResult) {
            prompts.add(LocalizationPrompt.VERIFICATION_RESULT_POSTAL_CODE);
        }
        if (verificationResults.getAvsStreetResult() == verificationResult) {
            prompts.add(LocalizationPrompt.VERIFICATION_RESULT_ADDRESS_NUMBER);
        }

        return prompts;
    }

}
