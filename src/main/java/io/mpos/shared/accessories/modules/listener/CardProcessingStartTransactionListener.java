/*
 * Callback interface that card processing uses to report the outcome of a transaction on a payment
 * accessory and to ask its caller for decisions. Most callbacks receive the PaymentAccessory and
 * DefaultTransaction involved; accountSelection and switchToShopperLanguage do not. Two callbacks
 * return a boolean answer back into the flow.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.transactions.DefaultTransaction;

import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public interface CardProcessingStartTransactionListener {

    void approved(@NotNull final PaymentAccessory paymentAccessory, @NotNull final DefaultTransaction transaction);

    void declined(@NotNull final PaymentAccessory paymentAccessory, @NotNull final DefaultTransaction transaction);

    void onlineAuthorization(@NotNull final PaymentAccessory paymentAccessory, @NotNull final DefaultTransaction transaction);

    /**
     * The only callback with no parameters, so the receiver must already know which accessory and
     * transaction are in progress.
     */
    void accountSelection();

    void appSelection(@NotNull final PaymentAccessory paymentAccessory, @NotNull final DefaultTransaction transaction, @NotNull final List<ApplicationInformation> appList);

    void cancel(@NotNull final PaymentAccessory paymentAccessory, @NotNull final DefaultTransaction transaction, @NotNull final AbstractCardProcessingModule.CancelReason reason);

    void emvError(@NotNull final PaymentAccessory paymentAccessory, @NotNull final DefaultTransaction transaction, @NotNull final AbstractCardProcessingModule.EmvErrorType errorType, final AbstractCardProcessingModule.FallbackStatus fallbackStatus);

    void pinUpdate(@NotNull final PaymentAccessory paymentAccessory, @NotNull final DefaultTransaction transaction, @NotNull final PinInformation pinInformation, final String[] lastError);

    /**
     * Unlike identified, this returns a boolean, so the implementation's answer feeds back into
     * card processing after identification.
     */
    boolean continueAfterIdentification(@NotNull final PaymentAccessory paymentAccessory, @NotNull final DefaultTransaction transaction);

    void identified(@NotNull final PaymentAccessory paymentAccessory, @NotNull final DefaultTransaction transaction);

    /**
     * Returns a boolean decision to the caller rather than only reporting an event.
     */
    boolean dccSelection(@NotNull final PaymentAccessory paymentAccessory, @NotNull final DefaultTransaction transaction);

    void failure(@NotNull final PaymentAccessory paymentAccessory, @NotNull final DefaultTransaction transaction, @NotNull final MposError error);

    void alternativeCard(@NotNull final PaymentAccessory paymentAccessory, @NotNull final DefaultTransaction transaction, @NotNull final AbstractCardProcessingModule.CardType cardType, final MagstripeInformation information, final boolean supportsBiometry);

    void manualApplicationSelection(@NotNull final PaymentAccessory paymentAccessory, @NotNull final DefaultTransaction transaction);

    void switchToShopperLanguage(final List<Locale> supportedDeviceLanguages, final List<Locale> supportedShopperLanguages, final Runnable completion);

}
