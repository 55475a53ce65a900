/*
 * Renders MOTO verification results as one summary prompt instead of listing the individual
 * checks. That prompt is then placed into the centered status details prompt.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.transactions.DefaultTransactionVerificationResults;
import io.mpos.transactions.TransactionVerificationResults;

class MotoVerificationPromptBuilder {

    private final LocalizedPromptFormatter promptContext;

    MotoVerificationPromptBuilder(LocalizedPromptFormatter promptContext) {
        this.promptContext = promptContext;
    }

    String[] formatMotoResults(TransactionVerificationResults verificationResults) {
        // The cast requires DefaultTransactionVerificationResults, since only that type exposes
        // the combined MOTO result.
        LocalizationPrompt motoPrompt = new MotoResultConfirmationPrompt()
                .getPromptFor(((DefaultTransactionVerificationResults) verificationResults).getCombinedMotoResult());
        // Only the first localized line is kept and any further lines are dropped. An empty array
        // would throw ArrayIndexOutOfBoundsException.
        String actualPromptText = promptContext.getLocalizedLines(motoPrompt)[0];
        return promptContext.getStatusDetailsLines(promptContext.statusDetailsCodes, actualPromptText);
    }

}
