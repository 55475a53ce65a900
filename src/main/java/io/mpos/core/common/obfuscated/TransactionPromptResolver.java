/*
 * Turns a process details state, and an optional transaction, into the localized strings shown for
 * that state. resolveStrings pulls type, workflow, status code, payment details and verification
 * results from the transaction, or uses null for each when there is none. resolveStringsForParts
 * then chooses the arguments. Declines caused by failed verification return formatted verification
 * results directly, and other declines replace the caller's arguments with a localization of the
 * status code. buildPromptStrings picks the prompt through selectPrompt, which can switch approved
 * or accepted states to a signature-required prompt, and builds the final array.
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

public class TransactionPromptResolver {

    public String[] resolveStrings(TransactionProcessDetailsStateDetails detailsState, DefaultTransaction transaction, String... stateConstantArguments) {
        TransactionType transactionType = transaction != null ? transaction.getType() : null;
        TransactionWorkflowType workflowType = transaction != null ? transaction.getWorkflow() : null;
        // With a non-null transaction, getStatusDetails is dereferenced without a null check.
        TransactionStatusDetailsCodes statusDetailsCode = transaction != null ? transaction.getStatusDetails().getCode() : null;
        PaymentDetails paymentDetails = transaction != null ? transaction.getPaymentDetails() : null;
        TransactionVerificationResults transactionVerificationResults = transaction != null ? transaction.getVerificationResults() : null;

        return resolveStringsForParts(detailsState, transactionType, workflowType, statusDetailsCode, transactionVerificationResults, paymentDetails, stateConstantArguments);
    }

    private String[] resolveStringsForParts(TransactionProcessDetailsStateDetails detailsState, TransactionType transactionType, TransactionWorkflowType workflowType, TransactionStatusDetailsCodes statusDetailsCode, TransactionVerificationResults transactionVerificationResults, PaymentDetails paymentDetails, String... stateConstantArguments) {
        // Caller arguments are used for every state except DECLINED.
        String[] localizationArguments = stateConstantArguments;

        if (detailsState == TransactionProcessDetailsStateDetails.DECLINED) {
            if (statusDetailsCode == TransactionStatusDetailsCodes.DECLINED_VERIFICATION_FAILED) {
                // This path returns before buildPromptStrings, so no prompt is selected and the
                // result is not trimmed.
                return new VerificationResultsFormatter(null, -1, null, transactionType, workflowType, statusDetailsCode).formatVerificationResultsPlain(transactionVerificationResults);
            } else {
                // Other declines use the localized status code as the arguments of the DECLINED
                // prompt, discarding the caller's arguments.
                localizationArguments = statusCodeStrings(statusDetailsCode, transactionType, workflowType);
            }
        }
        return buildPromptStrings(localizationArguments, detailsState, transactionType, workflowType, paymentDetails);
    }

    private String[] buildPromptStrings(String[] localizationArguments, TransactionProcessDetailsStateDetails detailsState, TransactionType transactionType, TransactionWorkflowType workflowType, PaymentDetails paymentDetails) {
        LocalizationPrompt prompt = selectPrompt(detailsState, paymentDetails);
        // With no prompt, or NONE, the caller gets an array of two null entries.
        String[] stateArgumentStrings = new String[2];
        if (prompt != null && prompt != LocalizationPrompt.NONE) {
            stateArgumentStrings = Strings2.trimAll(Strings2.getCenteredLocalizationArray2(new LocalizationPromptParameters.Builder(prompt)
                    .subPromptFromTransactionTypeAndWorkflowType(transactionType, workflowType)
                    .arguments(localizationArguments)
                    .build()));
        }
        return stateArgumentStrings;
    }

    private LocalizationPrompt selectPrompt(TransactionProcessDetailsStateDetails detailsState, PaymentDetails paymentDetails) {
        // The default prompt comes from the details state alone; the rest of this method only
        // decides whether to replace it.
        LocalizationPrompt prompt = AccessoryProcessStates.getPromptForDetails(detailsState);

        // The cast assumes the DefaultPaymentDetails implementation; null passes through the cast
        // and is handled next.
        DefaultPaymentDetails defaultPaymentDetails = (DefaultPaymentDetails) paymentDetails;

        if (defaultPaymentDetails == null) {
            return prompt;
        }
        if (!defaultPaymentDetails.requiresSignature()) {
            return prompt;
        }
        // The override applies only when payment details exist, require a signature, and take it
        // ON_RECEIPT. For example, APPROVED with an on-receipt signature becomes
        // PROVIDER_APPROVED_SIGNATURE_REQUIRED, while DECLINED keeps its default prompt.
        if (new PaymentDetailsSignatureWrapper(defaultPaymentDetails).getType() != PaymentDetailsSignatureWrapper.SignatureType.ON_RECEIPT) {
            return prompt;
        }
        // States other than APPROVED and ACCEPTED keep the default prompt.
        switch (detailsState) {
            case APPROVED:
                prompt = LocalizationPrompt.PROVIDER_APPROVED_SIGNATURE_REQUIRED;
                break;
            case ACCEPTED:
                prompt = LocalizationPrompt.PROVIDER_ACCEPTED_SIGNATURE_REQUIRED;
                break;
        }
        return prompt;
    }

    private String[] statusCodeStrings(TransactionStatusDetailsCodes code, TransactionType transactionType, TransactionWorkflowType workflowType) {
        TransactionStatusDetailsCodesSerializer serializer = TransactionStatusDetailsCodesSerializer.getInstance();
        // The serialized code becomes the prompt key for the builder, and the localized result is
        // not trimmed here.
        String codeString = serializer.serialize(code);

        String[] stateArguments = Strings2.getCenteredLocalizationArray2(new LocalizationPromptParameters.Builder(codeString)
                .subPromptFromTransactionTypeAndWorkflowType(transactionType, workflowType)
                .build());
        return stateArguments;
    }


}
