/*
 * Turns a transaction's process state into localized display lines. getLocalizedMessages takes the
 * type, workflow, status code, payment details and verification results from the transaction, and
 * resolveMessages then chooses the route. A decline with failed verification is formatted by
 * TransactionVerificationPrompts. Any other decline replaces the caller's messages with the
 * localized status-code text. In every case but failed verification, a prompt is chosen from the
 * state, or from the payment details for on-receipt signatures. That prompt is localized with the
 * messages as arguments and returned trimmed.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsSignatureWrapper;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.TransactionStatusDetailsCodesSerializer;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionVerificationResults;
import io.mpos.transactions.TransactionWorkflowType;

public class TransactionMessageResolver {

    public String[] getLocalizedMessages(TransactionProcessDetailsStateDetails details, DefaultTransaction transaction, String... messages) {
        // A null transaction leaves every extracted value null, and these still reach
        // resolveMessages. When a transaction is given, reading the status code below needs
        // getStatusDetails to return non-null.
        TransactionType transactionType = transaction != null ? transaction.getType() : null;
        TransactionWorkflowType workflow = transaction != null ? transaction.getWorkflow() : null;
        TransactionStatusDetailsCodes code = transaction != null ? transaction.getStatusDetails().getCode() : null;
        PaymentDetails paymentDetails = transaction != null ? transaction.getPaymentDetails() : null;
        TransactionVerificationResults verificationResults = transaction != null ? transaction.getVerificationResults() : null;

        return resolveMessages(details, transactionType, workflow, code, verificationResults, paymentDetails, messages);
    }

    private String[] resolveMessages(TransactionProcessDetailsStateDetails details, TransactionType transactionType, TransactionWorkflowType workflowType,
                                     TransactionStatusDetailsCodes code, TransactionVerificationResults verificationResults, PaymentDetails paymentDetails, String... messages) {
        if (details == TransactionProcessDetailsStateDetails.DECLINED) {
            if (code == TransactionStatusDetailsCodes.DECLINED_VERIFICATION_FAILED) {
                // Returns early, so no state prompt or messages are used for this decline.
                return new TransactionVerificationPrompts(null, -1, null, transactionType, workflowType, code).formatBasicVerificationResults(verificationResults);

            } else {
                // The caller's messages are dropped, and the localized status-code lines become
                // the arguments of the DECLINED prompt built below.
                messages = localizeStatusCode(code, transactionType, workflowType);

            }
        }

        return localizeMessages(messages, details, transactionType, workflowType, paymentDetails);
    }

    private String[] localizeMessages(String[] messages, TransactionProcessDetailsStateDetails details, TransactionType transactionType,
                                      TransactionWorkflowType workflowType, PaymentDetails paymentDetails) {
        LocalizationPrompt prompt = resolvePrompt(details, paymentDetails);
        // Two null entries are returned as they are when there is no prompt or the prompt is NONE,
        // so callers always get an array, possibly one of nulls.
        String[] localizationArray = new String[2];

        if (prompt != null && prompt != LocalizationPrompt.NONE) {
            LocalizationPromptParameters promptParameters = new LocalizationPromptParameters.Builder(prompt)
                    .subPromptFromTransactionTypeAndWorkflowType(transactionType, workflowType)
                    .arguments(messages)
                    .build();

            // The sub-prompt comes from the transaction type and workflow, and the resulting lines
            // are trimmed in place.
            localizationArray = LocalizationStrings.trimAll(LocalizationStrings.getCenteredLocalizationArray2(promptParameters));
        }

        return localizationArray;
    }

    private LocalizationPrompt resolvePrompt(TransactionProcessDetailsStateDetails details, PaymentDetails paymentDetails) {
        // Starts from the default prompt for the state; the payment details can only replace it.
        LocalizationPrompt prompt = AccessoryProcessStateMapper.mapToPrompt(details);

        // The cast requires the payment details to be a DefaultPaymentDetails or null; any other
        // implementation throws ClassCastException here.
        DefaultPaymentDetails defaultPaymentDetails = (DefaultPaymentDetails) paymentDetails;

        if (defaultPaymentDetails == null) {
            return prompt;
        }

        // Only signatures of type ON_RECEIPT change the prompt: APPROVED and ACCEPTED move to
        // their signature-required variants, and every other state keeps the mapped prompt.
        if (defaultPaymentDetails.requiresSignature()) {

            PaymentDetailsSignatureWrapper wrapper = new PaymentDetailsSignatureWrapper(defaultPaymentDetails);
            if (wrapper.getType() == PaymentDetailsSignatureWrapper.SignatureType.ON_RECEIPT) {
                switch (details) {
                    case APPROVED:
                        prompt = LocalizationPrompt.PROVIDER_APPROVED_SIGNATURE_REQUIRED;
                        break;

                    case ACCEPTED:
                        prompt = LocalizationPrompt.PROVIDER_ACCEPTED_SIGNATURE_REQUIRED;
                        break;

                    default:
                        break;
                }
            }
        }

        return prompt;
    }

    private String[] localizeStatusCode(TransactionStatusDetailsCodes code, TransactionType transactionType, TransactionWorkflowType workflowType) {
        // The serialized status code becomes the prompt key itself, with no arguments.
        String serializedCode = TransactionStatusDetailsCodesSerializer.getInstance().serialize(code);

        LocalizationPromptParameters promptParameters = new LocalizationPromptParameters.Builder(serializedCode)
                .subPromptFromTransactionTypeAndWorkflowType(transactionType, workflowType).build();

        return LocalizationStrings.getCenteredLocalizationArray2(promptParameters);
    }
}
