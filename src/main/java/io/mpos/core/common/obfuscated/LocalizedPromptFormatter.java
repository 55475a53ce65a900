/*
 * Holds the display settings for one transaction and turns localization prompts into text lines
 * through LocalizationServer. formatVerificationPrompts drives the whole path. It renders each
 * not-passed and not-checked prompt to one string and joins each group with commas. It fills those
 * lists into the not-passed and not-checked template prompts, keeps the texts for the groups that
 * are non-empty, and joins them with a space. Finally it inserts that text into the centered
 * prompt for the status details code. The builder classes read its package-visible final fields
 * directly.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.AccessoryType;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.TransactionStatusDetailsCodesSerializer;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;

import java.util.List;
import java.util.Locale;

class LocalizedPromptFormatter {

    /**
     * Separates names within a group, and also the not-passed and not-checked texts when both are
     * present.
     */
    final String listSeparator = ", ";

    final String wordSeparator = " ";

    final String emptyString = "";

    final AccessoryType accessoryType;
    final int lineWidth;
    final Locale locale;
    final TransactionType transactionType;
    final TransactionWorkflowType workflowType;
    final TransactionStatusDetailsCodes statusDetailsCodes;

    public LocalizedPromptFormatter(AccessoryType accessoryType,
                                    int lineWidth,
                                    Locale locale,
                                    TransactionType transactionType,
                                    TransactionWorkflowType workflowType,
                                    TransactionStatusDetailsCodes statusDetailsCodes) {
        this.accessoryType = accessoryType;
        this.lineWidth = lineWidth;
        this.locale = locale;
        this.transactionType = transactionType;
        this.workflowType = workflowType;
        this.statusDetailsCodes = statusDetailsCodes;
    }

    /**
     * Each prompt becomes one string: its localized lines are trimmed and concatenated with no
     * separator. For example, lines "Postal " and " code" give "Postalcode". An empty list yields
     * an empty array. A prompt with no lines throws IllegalArgumentException.
     */
    String[] formatPrompts(List<LocalizationPrompt> prompts) {
        String[] lines = new String[prompts.size()];
        for (int i = 0; i < prompts.size(); i++) {
            LocalizationPrompt prompt = prompts.get(i);
            String[] unformattedLines = getLocalizedLines(prompt);
            if (unformattedLines == null || unformattedLines.length == 0) {
                throw new IllegalArgumentException(String.format(
                        "No '%s' prompt found. ", prompt));
            }
            for (int line = 0; line < unformattedLines.length; line++) {
                unformattedLines[line] = unformattedLines[line].trim();
            }
            String promptConcatenated = Strings2.join(emptyString,
                    unformattedLines);
            lines[i] = promptConcatenated;
        }
        return lines;
    }

    /**
     * The stored line width, locale, and the sub-prompt derived from the transaction and workflow
     * types all go into the request; the arguments fill the prompt's placeholders.
     */
    String[] getLocalizedLines(LocalizationPrompt prompt, String... arguments) {
        return LocalizationServer.getInstance().getLocalizationArray(
                new LocalizationPromptParameters.Builder(prompt)
                        .lineWidth(lineWidth)
                        .locale(locale)
                        .subPromptFromTransactionTypeAndWorkflowType(transactionType, workflowType)
                        .arguments(arguments)
                        .build());
    }

    String[] getStatusDetailsLines(TransactionStatusDetailsCodes statusDetailsCodes,
                                   String... arguments) {
        // The status code is serialized to its name, and that name becomes the localization key
        // instead of a LocalizationPrompt constant.
        String statusDetailsName = TransactionStatusDetailsCodesSerializer.getInstance()
                .serialize(statusDetailsCodes);
        return LocalizationServer.getInstance().getCenteredLocalizationArray(
                new LocalizationPromptParameters.Builder(statusDetailsName)
                        .lineWidth(lineWidth)
                        .locale(locale)
                        .subPromptFromTransactionTypeAndWorkflowType(transactionType, workflowType)
                        .arguments(arguments)
                        .build());
    }

    String[] selectPromptLines(List<LocalizationPrompt> notPasssedPrompts,
                               List<LocalizationPrompt> notCheckedPrompts,
                               String[] notPasssedPromptsLines, String[] notCheckedPromptsLines) {
        String[] actualPromptLines;
        // The choice depends on the list sizes, not on the rendered lines, because both templates
        // are always rendered. If both groups have entries, their lines are combined by
        // Strings2.zipWithSeparator with the comma separator. If only one group has entries, its
        // lines are used. If neither does, the result is a single empty string.
        if (notPasssedPrompts.size() > 0 && notCheckedPrompts.size() > 0) {
            actualPromptLines = Strings2.zipWithSeparator(
                    notPasssedPromptsLines,
                    notCheckedPromptsLines,
                    listSeparator);
        } else if (notPasssedPrompts.size() > 0) {
            actualPromptLines = notPasssedPromptsLines;
        } else if (notCheckedPrompts.size() > 0) {
            actualPromptLines = notCheckedPromptsLines;
        } else {
            actualPromptLines = new String[] {emptyString};
        }

        return actualPromptLines;
    }

    String[] formatVerificationPrompts(List<LocalizationPrompt> notPassedPrompts,
                                       List<LocalizationPrompt> notCheckedPrompts,
                                       LocalizationPrompt notPassedPromptSymbol,
                                       LocalizationPrompt notCheckedPromptSymbol) {
        // Both templates are filled even when a group is empty; selectPromptLines drops the unused
        // one afterwards.
        String notPassedPromptList = Strings2.join(listSeparator,
                formatPrompts(notPassedPrompts));
        String notCheckedPromptList = Strings2.join(listSeparator,
                formatPrompts(notCheckedPrompts));

        String[] notPasssedPromptsLines = getLocalizedLines(notPassedPromptSymbol, notPassedPromptList);
        String[] notCheckedPromptsLines = getLocalizedLines(notCheckedPromptSymbol, notCheckedPromptList);

        // The selected lines are joined with a single space into one string, which becomes the
        // argument of the status details prompt.
        String actualPromptText = Strings2.join(wordSeparator,
                selectPromptLines(notPassedPrompts, notCheckedPrompts,
                        notPasssedPromptsLines,
                        notCheckedPromptsLines));

        return getStatusDetailsLines(statusDetailsCodes, actualPromptText);
    }
}
