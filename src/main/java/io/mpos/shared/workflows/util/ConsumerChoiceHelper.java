/*
 * Static helpers that decide whether consumer choice of payment application applies to a
 * transaction and fetch the localized footer text shown for it.
 */
package io.mpos.shared.workflows.util;

import io.mpos.accessories.payment.PaymentAccessoryFeatures;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.transactions.DefaultTransaction;

import java.util.Set;

public class ConsumerChoiceHelper {

    private ConsumerChoiceHelper() {
    }

    public static boolean isConsumerChoiceEnabled(Set<ProcessingOptions.Behavior> processingBehaviors, DefaultTransaction transaction) {
        // Both conditions must hold; the accessory's features are queried only when the
        // PREFERRED_AID_SELECTION behavior is present.
        return processingBehaviors.contains(ProcessingOptions.Behavior.PREFERRED_AID_SELECTION)
                && transaction.getAccessory().getPaymentAccessoryFeatures().contains(PaymentAccessoryFeatures.YELLOW_KEY_ON_NFC);
    }

    public static String getConsumerChoiceFooterText(DefaultTransaction transaction) {
        LocalizationPromptParameters localizationPromptParameters
                = new LocalizationPromptParameters.Builder(LocalizationPrompt.PAYMENT_OPTIONS)
                        .initFromPaymentAccessory(transaction.getAccessory()).build();
        // Only the first entry of the localized array is returned, so the server must yield at
        // least one string for PAYMENT_OPTIONS or the indexing fails.
        return LocalizationServer.getInstance().getLocalizationArray(localizationPromptParameters)[0];
    }
}
