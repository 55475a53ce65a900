/*
 * Turns transaction verification results for the CVV and address checks into localized display
 * lines. The constructor packs the display settings into one LocalizedPromptFormatter that both
 * methods share. formatVerificationResults uses the MOTO summary builder for MIURA_M010 and MOCK
 * accessories and the per-check builder otherwise. formatBasicVerificationResults always uses the
 * per-check builder.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.AccessoryType;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionVerificationResults;
import io.mpos.transactions.TransactionWorkflowType;

import java.util.Locale;

public class TransactionVerificationPrompts {

    private final LocalizedPromptFormatter promptContext;

    public TransactionVerificationPrompts(AccessoryType accessoryType,
                                          int lineWidth,
                                          Locale locale,
                                          TransactionType transactionType,
                                          TransactionWorkflowType workflowType,
                                          TransactionStatusDetailsCodes statusDetailsCodes) {
        promptContext = new LocalizedPromptFormatter(
                accessoryType,
                lineWidth,
                locale,
                transactionType,
                workflowType,
                statusDetailsCodes
        );
    }

    public String[] formatVerificationResults(TransactionVerificationResults verificationResults) {
        // A null accessory type makes this switch throw NullPointerException.
        switch (promptContext.accessoryType) {
            case MIURA_M010:
            case MOCK:
                return new MotoVerificationPromptBuilder(promptContext)
                        .formatMotoResults(verificationResults);
            default:
                return new VerificationResultPromptBuilder(promptContext)
                        .formatResults(verificationResults);
        }
    }

    /**
     * Ignores the accessory type, so MIURA_M010 and MOCK also get the per-check listing here.
     */
    public String[] formatBasicVerificationResults(TransactionVerificationResults verificationResults) {
        return new VerificationResultPromptBuilder(promptContext)
                .formatResults(verificationResults);
    }
}
