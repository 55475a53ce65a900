/*
 * Callback contract through which a card-processing module reports how a started transaction goes.
 * It covers end results (approved, declined, cancel, failure, EMV error), a request for online
 * authorization, and steps that need the implementation's input, such as application or account
 * selection, PIN updates, DCC or surcharge choice and a switch to the shopper's language. All
 * callbacks but accountSelection and switchToShopperLanguage pass the payment accessory and the
 * transaction being processed. Three of them return a boolean, so the implementation answers the
 * module directly instead of through a later call.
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
  void approved(@NotNull PaymentAccessory paymentAccessory, @NotNull DefaultTransaction defaultTransaction);
  void declined(@NotNull PaymentAccessory paymentAccessory, @NotNull DefaultTransaction defaultTransaction);
  void onlineAuthorization(@NotNull PaymentAccessory paymentAccessory, @NotNull DefaultTransaction defaultTransaction);

  void accountSelection();

  void appSelection(@NotNull PaymentAccessory paymentAccessory, @NotNull DefaultTransaction defaultTransaction, @NotNull List<ApplicationInformation> applications);

  void cancel(@NotNull PaymentAccessory paymentAccessory, @NotNull DefaultTransaction defaultTransaction, @NotNull AbstractCardProcessingModule.CancelReason reason);

  void emvError(@NotNull PaymentAccessory paymentAccessory, @NotNull DefaultTransaction defaultTransaction, @NotNull AbstractCardProcessingModule.EmvErrorType emvErrorType, AbstractCardProcessingModule.FallbackStatus fallbackStatus);

  void pinUpdate(@NotNull PaymentAccessory paymentAccessory, @NotNull DefaultTransaction defaultTransaction, @NotNull PinInformation pinInformation, String[] pinUpdateScreenOverride);

  boolean continueAfterIdentification(@NotNull PaymentAccessory paymentAccessory, @NotNull DefaultTransaction defaultTransaction);

  void identified(@NotNull PaymentAccessory paymentAccessory, @NotNull DefaultTransaction defaultTransaction);

  boolean dccSelection(@NotNull PaymentAccessory paymentAccessory, @NotNull DefaultTransaction defaultTransaction);

  boolean surchargeSelection(@NotNull PaymentAccessory paymentAccessory, @NotNull DefaultTransaction defaultTransaction);

  void failure(@NotNull PaymentAccessory paymentAccessory, @NotNull DefaultTransaction defaultTransaction, @NotNull MposError error);


  void alternativeCard(@NotNull PaymentAccessory paymentAccessory, @NotNull DefaultTransaction defaultTransaction, @NotNull AbstractCardProcessingModule.CardType alternativeCardReason, MagstripeInformation magstripeInformation, boolean retry);

  void manualApplicationSelection(@NotNull PaymentAccessory paymentAccessory, @NotNull DefaultTransaction defaultTransaction);

  /**
   * Carries neither accessory nor transaction, only the two locale lists and a Runnable handed to
   * the implementation.
   */
  void switchToShopperLanguage(List<Locale> shopperLocales, List<Locale> supportedLocales, Runnable callback);

}
