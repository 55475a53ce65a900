/*
 * Turns transaction verification results into an array of prompt strings, choosing the prompt
 * builder by accessory type. The constructor stores its settings once, and each format call wraps
 * those same settings in a new builder.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.AccessoryType;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionVerificationResults;
import io.mpos.transactions.TransactionWorkflowType;

import java.util.Locale;

/**
 * Keeps the constructor arguments in one LocalizedPromptFormatter and builds a fresh formatter for
 * each call.
 */
public class VerificationResultsFormatter {

    /**
     * Shared by every builder this class creates; its accessoryType also decides which builder
     * formatVerificationResults uses.
     */
    private final LocalizedPromptFormatter config;

    public VerificationResultsFormatter(AccessoryType accessoryType,
                                        int contentWidth,
                                        Locale locale,
                                        TransactionType transactionType,
                                        TransactionWorkflowType workflowType,
                                        TransactionStatusDetailsCodes statusDetailsCodes) {
        config =
            new LocalizedPromptFormatter(accessoryType,
                                         contentWidth,
                                         locale,
                                         transactionType,
                                         workflowType,
                                         statusDetailsCodes);
    }

    /**
     * MOCK and MIURA_M010 go through MotoVerificationPromptBuilder. Every other accessory type,
     * including any new one, uses VerificationPromptMapper.
     */
    public String[] formatVerificationResults(TransactionVerificationResults results) {
        // A switch on a null enum throws NullPointerException, so a null accessory type fails here
        // before any builder is made.
        switch (config.accessoryType) {
            case MOCK:
            case MIURA_M010:
                return new MotoVerificationPromptBuilder(config).formatMotoResults(results);
            default:
                return new VerificationPromptMapper(config).getVerificationPrompts(results);
        }
    }

    /**
     * Uses VerificationPromptMapper whatever the accessory type.
     */
    public String[] formatVerificationResultsPlain(TransactionVerificationResults results) {
        // Takes the same path as formatVerificationResults for every accessory type except MOCK
        // and MIURA_M010, which skip the MOTO builder here.
        return new VerificationPromptMapper(config).getVerificationPrompts(results);
    }
}
