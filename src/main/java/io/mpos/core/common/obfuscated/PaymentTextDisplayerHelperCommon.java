/*
 * Shows localization prompts on a payment accessory's display and announces the displayed text on
 * the event bus. Every public entry point first checks for a null accessory. It then takes one of
 * three routes: displayPromptOnAccessory for plain, amount and workflow prompts, showStatusText
 * for status prompts, or showHtmlDataAndNotify for data that is already built. The prompt routes
 * localize text twice: once with the accessory's settings for the device, and once without them
 * for the AccessoryDisplayedTextUpdateBusEvent. They pick a display template with
 * resolveDisplayType and ask the accessory to display it. The event and the listener's success
 * call follow only when the accessory reports success, and success is delayed by
 * DisplayDelays.DEFAULT_DELAY_MILLIS. The class has no fields, so calls share no state.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.displayupdate.DisplayUpdateType;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.ContactlessIndicatorState;
import io.mpos.shared.accessories.displayupdate.DefaultContactlessStatusDisplayUpdateSupport;
import io.mpos.shared.accessories.displayupdate.DefaultDisplayUpdateSupport;
import io.mpos.shared.accessories.modules.DisplayHtmlData;
import io.mpos.shared.accessories.modules.DisplayHtmlDataType;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.providercomponent.AccessoryDisplayedTextUpdateBusEvent;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.TransactionStatusDetailsCodesSerializer;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Locale;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements PaymentDisplayModule with no fields. Each call builds its own localization parameters
 * and listeners, so concurrent calls do not interfere through this object.
 */
public class PaymentTextDisplayerHelperCommon implements PaymentDisplayModule {

    @Inject
    public PaymentTextDisplayerHelperCommon() {
        super();
    }

    @Override
    public void showChargePrompt(final PaymentAccessory accessoryPartner, final GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> listener, final LocalizationPrompt prompt, final TransactionType transactionTypePartner, final BigDecimal amount, final Currency currencyPartner, final String... promptArguments) {
        // Delegates with a null workflow type and is otherwise the same as showWorkflowPrompt.
        showWorkflowPrompt(accessoryPartner, listener, prompt, transactionTypePartner, null, amount, currencyPartner, promptArguments);
    }

    @Override
    public void showWorkflowPrompt(final PaymentAccessory accessoryPartner, final GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> listener, final LocalizationPrompt prompt, final TransactionType transactionTypePartner, final TransactionWorkflowType workflowPromptPartner, final BigDecimal amount, final Currency currencyPartner, final String... promptArguments) {
        // A null accessory is reported as success with a null accessory and a null prompt, so the
        // caller's flow continues rather than waiting forever. Listeners must therefore accept
        // nulls in onOperationSuccess. The same guard repeats in the methods below.
        if (accessoryPartner == null) {
            Log.e(PaymentTextDisplayerHelperCommon.class.getSimpleName(), "Unknown accessory==null error");
            listener.onOperationSuccess(null, null);
            return;
        }

        displayPromptOnAccessory(transactionTypePartner, workflowPromptPartner, accessoryPartner, prompt, listener, amount, currencyPartner, promptArguments);
    }

    @Override
    public void showHtmlPrompt(final PaymentAccessory accessoryPartner, final LocalizationPrompt message, final DisplayHtmlData displayTemplate, final String[] data, final GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> listener) {
        if (accessoryPartner == null) {
            Log.e(PaymentTextDisplayerHelperCommon.class.getSimpleName(), "Unknown accessory==null error");
            listener.onOperationSuccess(null, null);
            return;
        }

        // The data array is used only as the bus-event text. The accessory shows just what
        // displayTemplate contains.
        showHtmlDataAndNotify(accessoryPartner, message, displayTemplate, data, listener);
    }

    @Override
    public void showStatusPrompt(final PaymentAccessory accessoryPartner, final GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> listener, final LocalizationPrompt prompt, final TransactionStatusDetailsCodes statusCode, final TransactionType transactionTypePartner, final TransactionWorkflowType workflowPromptPartner, final BigDecimal amount, final Currency currencyPartner) {
        if (accessoryPartner == null) {
            Log.e(PaymentTextDisplayerHelperCommon.class.getSimpleName(), "Unknown accessory==null error");
            listener.onOperationSuccess(null, null);
            return;
        }

        showStatusText(accessoryPartner, listener, prompt, statusCode, transactionTypePartner, workflowPromptPartner, amount, currencyPartner);
    }

    @Override
    public void showStatusPromptWithArgs(final PaymentAccessory accessoryPartner, final GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> listener, final LocalizationPrompt prompt, final TransactionStatusDetailsCodes statusCode, final TransactionType transactionTypePartner, final TransactionWorkflowType workflowPromptPartner, final BigDecimal amount, final Currency currencyPartner, final String... promptArguments) {
        if (accessoryPartner == null) {
            Log.e(PaymentTextDisplayerHelperCommon.class.getSimpleName(), "Unknown accessory==null error");
            listener.onOperationSuccess(null, null);
            return;
        }

        showStatusText(accessoryPartner, listener, prompt, statusCode, transactionTypePartner, workflowPromptPartner, amount, currencyPartner, promptArguments);
    }

    /**
     * Adapts the String[] listener of showHtmlDisplay to the caller's LocalizationPrompt listener.
     * On success it reports the original accessory and message, not the accessory and data from
     * the callback. On failure it forwards the error together with the original accessory.
     */
    private void showHtmlDataAndNotify(final PaymentAccessory accessoryPartner, final LocalizationPrompt message, final DisplayHtmlData data, final String[] promptForEvent, final GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> listener) {
        if (accessoryPartner == null) {
            Log.e(PaymentTextDisplayerHelperCommon.class.getSimpleName(), "Unknown accessory==null error");
            listener.onOperationSuccess(null, null);
            return;
        }

        showHtmlDisplay(accessoryPartner, data, promptForEvent, new GenericOperationSuccessFailureListener<Accessory, String[]>() {
            @Override
            public void onOperationSuccess(Accessory partner, String[] data) {
                notifySuccess();
            }

            @Override
            public void onOperationFailure(Accessory partner, MposError error) {
                notifyFailure(error);
            }

            private void notifyFailure(MposError error) {
                listener.onOperationFailure(accessoryPartner, error);
            }

            private void notifySuccess() {
                listener.onOperationSuccess(accessoryPartner, message);
            }
        });
    }

    /**
     * Builds a nested prompt. The status code's string is localized as a sub-prompt for the
     * transaction and workflow type. Its centered lines, plus the formatted amount as one extra
     * trailing argument, become the arguments of message. The result is shown with a template
     * chosen from message and the status code.
     */
    private void showStatusText(final PaymentAccessory accessoryPartner,
                                final GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> listener,
                                final LocalizationPrompt message,
                                final TransactionStatusDetailsCodes statusCode,
                                final TransactionType transactionTypePartner,
                                final TransactionWorkflowType workflowPromptPartner,
                                final BigDecimal amount,
                                final Currency currencyPartner,
                                final String... promptArguments) {
        if (accessoryPartner == null) {
            Log.e(PaymentTextDisplayerHelperCommon.class.getSimpleName(), "Unknown accessory==null error");
            listener.onOperationSuccess(null, null);
            return;
        }

        LocalizationServer server = LocalizationServer.getInstance();
        // The serialized status code is the key that the sub-prompt builder starts from, instead
        // of a LocalizationPrompt.
        String statusString = TransactionStatusDetailsCodesSerializer.getInstance().serialize(statusCode);
        LocalizationPromptParameters subParam = new LocalizationPromptParameters.Builder(statusString)
                .initFromPaymentAccessory(accessoryPartner)
                .subPromptFromTransactionTypeAndWorkflowType(transactionTypePartner, workflowPromptPartner)
                .arguments(promptArguments)
                .build();
        // These lines are localized with the accessory's settings because they are embedded in the
        // accessory's text below.
        String[] subPromptForEvent = server.getCenteredLocalizationArray(subParam);
        // The status lines fill the message's first placeholders; the formatted amount fills a
        // remaining one, such as the "$amount$" line of COMPLETED_WITH_STATUS.
        final String formattedAmount = (amount == null || currencyPartner == null) ? null : new CurrencyWrapper(currencyPartner, accessoryPartner.getLocale()).formatAmountAndCurrency(amount);
        LocalizationPromptParameters localizationParams = new LocalizationPromptParameters.Builder(message)
                .initFromPaymentAccessory(accessoryPartner)
                .arguments(withAmount(subPromptForEvent, formattedAmount))
                .build();
        String[] promptForAccessory = server.getCenteredLocalizationArray(localizationParams);

        // The status code lets COMPLETED_WITH_STATUS and REMOVE_CARD_WITH_STATUS become Approved,
        // Processing or Declined templates instead of the generic one.
        final DisplayHtmlDataType displayType = resolveDisplayType(message, statusCode, amount, currencyPartner, promptForAccessory, accessoryPartner.isCardPresent());

        DisplayHtmlData displayData = new DisplayHtmlData.Builder(promptForAccessory, displayType)
                .build();

        String logMessage = "Displaying Accessory Text: " + Arrays.toString(promptForAccessory);

        // The bus event and the listener's success both wait for the accessory's success callback.
        // On failure the error goes straight to the listener and no event is posted.
        accessoryPartner.displayText(displayData, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener((Accessory accessory, String[] data) -> {

            // The event text is localized again without the accessory's settings and without the
            // workflow type, so it can differ from the accessory's own text. The status lines and
            // the amount then fill message inside showPromptForType.
            final String[] promptForAccessoryStatusText = server.getCenteredLocalizationArray(new LocalizationPromptParameters.Builder(statusString)
                    .subPromptFromTransactionTypeAndWorkflowType(transactionTypePartner, null)
                    .arguments(promptArguments)
                    .build());

            showPromptForType(accessoryPartner, message, null, transactionTypePartner, withAmount(promptForAccessoryStatusText, formattedAmount));

            // The listener hears of success only after DisplayDelays.DEFAULT_DELAY_MILLIS on a
            // bolts Task delay, so the accessory callback returns at once while the caller waits.
            Task.delay(DisplayDelays.DEFAULT_DELAY_MILLIS).continueWith(task -> {
                listener.onOperationSuccess(accessory, message);
                return null;
            });
        }, (Accessory accessory, MposError error) -> listener.onOperationFailure(accessory, error)));
    }

    /**
     * Returns a copy of statusLines with one extra trailing slot for formattedAmount. For example,
     * {"Approved"} and "$5.00" give {"Approved", "$5.00"}, and a null amount gives {"Approved",
     * null}. A null array stays null and does not become a one-element array.
     */
    private static String[] withAmount(String[] statusLines, String formattedAmount) {
        if (statusLines == null) {
            return null;
        }
        // Arrays.copyOf pads the new last slot with null, which the next line overwrites, and
        // leaves statusLines itself unchanged.
        String[] arguments = Arrays.copyOf(statusLines, statusLines.length + 1);
        arguments[statusLines.length] = formattedAmount;
        return arguments;
    }

    /**
     * The shared route for showPrompt, showAmountPrompt and showWorkflowPrompt. It localizes the
     * prompt for the event and for the accessory, picks a template, and hands off to
     * showHtmlDataAndNotify.
     */
    public void displayPromptOnAccessory(final TransactionType transactionTypePartner,
                                         final TransactionWorkflowType workflowPromptPartner,
                                         final PaymentAccessory accessory,
                                         final LocalizationPrompt prompt,
                                         final GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> listener,
                                         final BigDecimal amount,
                                         final Currency currencyPartner,
                                         final String... promptArguments) {
        if (accessory == null) {
            Log.e(PaymentTextDisplayerHelperCommon.class.getSimpleName(), "Unknown accessory==null error");
            listener.onOperationSuccess(null, null);
            return;
        }

        // The event text includes the workflow sub-prompt but ignores the accessory's settings.
        final String[] promptForEvent = getLocalizedPrompts(transactionTypePartner, workflowPromptPartner, prompt, promptArguments);
        // The workflow type is passed as null, so workflowPromptPartner affects only the event
        // text and not what the accessory shows.
        final String[] promptForAccessory = getLocalizedPromptsForAccessory(accessory, transactionTypePartner, null, prompt, promptArguments);

        // No status code exists on this route, so COMPLETED_WITH_STATUS and
        // REMOVE_CARD_WITH_STATUS fall back to GenericType here.
        final DisplayHtmlDataType displayType = resolveDisplayType(prompt, null, amount, currencyPartner, promptForAccessory, accessory.isCardPresent());

        DisplayHtmlData display = new DisplayHtmlData.Builder(promptForAccessory, displayType).build();
        showHtmlDataAndNotify(accessory, prompt, display, promptForEvent, listener);
    }

    /**
     * Maps the prompt to a display template and starts from GenericType for any prompt not listed.
     * Amount and currency pass through unchanged and may be null. The card-present flag reaches
     * only the Approved and Declined result types.
     */
    @NotNull
    private DisplayHtmlDataType resolveDisplayType(@NotNull final LocalizationPrompt message, @Nullable final TransactionStatusDetailsCodes statusCode, @Nullable final BigDecimal amount, @Nullable final Currency currencyPartner, @NotNull final String[] promptForAccessory, boolean isAccessoryCardPresent) {
        DisplayHtmlDataType displayType = DisplayHtmlDataType.GenericType.INSTANCE;
        switch (message) {
            case SWIPE_CARD:
            case INSERT_CARD:
            case INSERT_OR_SWIPE_CARD:
            case CARD_NOT_SUPPORTED_MAGSTRIPE:
            case CARD_NOT_SUPPORTED_NFC:
            case CARD_NOT_SUPPORTED_ICC_MAGSTRIPE:
                displayType = new DisplayHtmlDataType.StandardType.PresentCard(currencyPartner, amount);
                break;
            case REMOVE_CARD:
                // REMOVE_CARD reads promptForAccessory[0], and the four cases below read indexes 0
                // and 1. Those prompts must therefore localize to at least one and two lines, or
                // an ArrayIndexOutOfBoundsException is thrown.
                displayType = new DisplayHtmlDataType.StandardType.RemoveCard(currencyPartner, amount, null, promptForAccessory[0]);
                break;
            case REMOVE_CARD_WITH_SIGNATURE:
            case REMOVE_CARD_WITH_IDENTIFICATION:
            case REMOVE_CARD_WITH_PROCESSING:
            case AUTHORIZING_TRANSACTION_REMOVE_CARD:
                displayType = new DisplayHtmlDataType.StandardType.RemoveCard(currencyPartner, amount, promptForAccessory[0], promptForAccessory[1]);
                break;
            case PROCESSING_TRANSACTION:
            case AUTHORIZING_TRANSACTION:
            case COMPLETING_TRANSACTION:
            case PROVIDE_SIGNATURE:
            case TRANSACTION_ABORTING:
            case WAITING_FOR_PROCESSOR_APPROVAL:
                displayType = new DisplayHtmlDataType.StandardType.Processing(currencyPartner, amount);
                break;
            case REMOVE_CARD_WITH_STATUS:
            case COMPLETED_WITH_STATUS:
                // APPROVED gives Approved and PENDING_AWAITING_FINALIZATION gives Processing. Any
                // other code whose name contains declined, aborted or error, ignoring case, gives
                // Declined; for example, a name like X_DECLINED lowercases to x_declined and
                // matches. Other codes, and a null code, keep GenericType.
                if (statusCode == TransactionStatusDetailsCodes.APPROVED) {
                    displayType = new DisplayHtmlDataType.StandardType.ResultType.Approved(currencyPartner, amount, isAccessoryCardPresent);
                } else if (statusCode == TransactionStatusDetailsCodes.PENDING_AWAITING_FINALIZATION) {
                    displayType = new DisplayHtmlDataType.StandardType.Processing(currencyPartner, amount);
                } else if (statusCode != null) {
                    // Locale.ROOT keeps the lowercasing independent of the default locale. In
                    // Turkish, for example, "I" would otherwise lowercase to a dotless i and break
                    // the contains checks.
                    String statusCodeAsString = statusCode.name().toLowerCase(Locale.ROOT);
                    if (statusCodeAsString.contains("declined") || statusCodeAsString.contains("aborted") || statusCodeAsString.contains("error")) {
                        displayType = new DisplayHtmlDataType.StandardType.ResultType.Declined(currencyPartner, amount, isAccessoryCardPresent);
                    }
                }
                break;
            default:
                break;
        }
        return displayType;
    }

    /**
     * Posts text on the event bus only and never writes to the accessory's display. A null
     * accessory is just logged, since there is no listener to release.
     */
    @Override
    public void showPromptForType(PaymentAccessory accessory, LocalizationPrompt prompt, TransactionWorkflowType workflow, TransactionType type, String... promptArguments) {
        if (accessory == null) {
            Log.e(PaymentTextDisplayerHelperCommon.class.getSimpleName(), "Unknown accessory==null error");
            return;
        }

        // The text is localized without the accessory's settings, the same way as every bus-event
        // text in this class.
        final String[] promptForEvent = getLocalizedPrompts(type, workflow, prompt, promptArguments);
        AccessoryDisplayedTextUpdateBusEvent busEvent = new AccessoryDisplayedTextUpdateBusEvent(promptForEvent, DisplayUpdateType.TEXT, new DefaultDisplayUpdateSupport(accessory));
        BusProvider.getInstance().post(busEvent);
    }

    /**
     * Displays a prebuilt template on the accessory, then posts promptForEvent as a TEXT event. It
     * passes the accessory's own callback values to the listener after the delay. promptForEvent
     * is not checked against what the template shows.
     */
    @Override
    public void showHtmlDisplay(final PaymentAccessory accessoryPartner,
                                final DisplayHtmlData displayTemplate,
                                final String[] promptForEvent,
                                final GenericOperationSuccessFailureListener<Accessory, String[]> listener) {
        if (accessoryPartner == null) {
            Log.e(PaymentTextDisplayerHelperCommon.class.getSimpleName(), "Unknown accessory==null error");
            listener.onOperationSuccess(null, null);
            return;
        }

        accessoryPartner.displayText(displayTemplate, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener((Accessory partner, String[] data) -> {
            AccessoryDisplayedTextUpdateBusEvent busEvent = new AccessoryDisplayedTextUpdateBusEvent(promptForEvent, DisplayUpdateType.TEXT, new DefaultDisplayUpdateSupport(accessoryPartner));
            BusProvider.getInstance().post(busEvent);

            Task.delay(DisplayDelays.DEFAULT_DELAY_MILLIS).continueWith(task -> {
                listener.onOperationSuccess(partner, data);
                return null;
            });
         }, (Accessory partner, MposError error) -> listener.onOperationFailure(partner, error)));
    }

    /**
     * Localizes with no accessory, so the result does not depend on device settings. It is used
     * for bus-event text.
     */
    @Override
    public String[] getLocalizedPrompts(final TransactionType transactionTypePartner,
                                        final TransactionWorkflowType workflowPromptPartner,
                                        final LocalizationPrompt prompt,
                                        final String... promptArguments) {
        LocalizationPromptParameters localizationParams = new LocalizationPromptParameters.Builder(prompt)
                .subPromptFromTransactionTypeAndWorkflowType(transactionTypePartner, workflowPromptPartner)
                .arguments(promptArguments)
                .build();
        return LocalizationServer.getInstance().getCenteredLocalizationArray(localizationParams);
    }

    /**
     * Same as getLocalizedPrompts but initialized from the accessory's settings. A null accessory
     * yields an empty array rather than a listener call.
     */
    @Override
    public String[] getLocalizedPromptsForAccessory(final PaymentAccessory accessory, final TransactionType transactionTypePartner, final TransactionWorkflowType workflowPromptPartner, final LocalizationPrompt prompt, final String... promptArguments) {
        if (accessory == null) {
            Log.e(PaymentTextDisplayerHelperCommon.class.getSimpleName(), "Unknown accessory==null error");
            return new String[0];
        }

        LocalizationPromptParameters localizationParams = new LocalizationPromptParameters.Builder(prompt)
                .initFromPaymentAccessory(accessory)
                .arguments(promptArguments)
                .subPromptFromTransactionTypeAndWorkflowType(transactionTypePartner, workflowPromptPartner)
                .build();
        return LocalizationServer.getInstance().getCenteredLocalizationArray(localizationParams);
    }

    @Override
    public void showAmountPrompt(final PaymentAccessory accessoryPartner,
                                 final GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> listener,
                                 final LocalizationPrompt prompt,
                                 final BigDecimal amount,
                                 final Currency currency,
                                 final String... promptArguments) {
        if (accessoryPartner == null) {
            Log.e(PaymentTextDisplayerHelperCommon.class.getSimpleName(), "Unknown accessory==null error");
            listener.onOperationSuccess(null, null);
            return;
        }

        // Amount prompts carry no transaction or workflow type. Amount and currency only feed the
        // display template chosen in resolveDisplayType, not the localized text.
        displayPromptOnAccessory(null, null, accessoryPartner, prompt, listener, amount, currency, promptArguments);
    }

    @Override
    public void showPrompt(final PaymentAccessory accessoryPartner,
                           final GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> listener,
                           final LocalizationPrompt prompt,
                           final String... promptArguments) {
        if (accessoryPartner == null) {
            Log.e(PaymentTextDisplayerHelperCommon.class.getSimpleName(), "Unknown accessory==null error");
            listener.onOperationSuccess(null, null);
            return;
        }

        // With no amount or currency, templates such as PresentCard or Processing receive nulls
        // for both.
        displayPromptOnAccessory(null, null, accessoryPartner, prompt, listener, null, null, promptArguments);
    }

    @Override
    public void setContactlessIndicator(PaymentAccessory accessory, ContactlessIndicatorState indicatorState) {
        if (accessory == null) {
            Log.e(PaymentTextDisplayerHelperCommon.class.getSimpleName(), "Unknown accessory==null error");
            return;
        }

        final DefaultContactlessStatusDisplayUpdateSupport updateSupport = new DefaultContactlessStatusDisplayUpdateSupport(accessory, new DefaultTransactionInformation(indicatorState));
        String logMessage = "displayContactlessIndicatorStateAndPropagateEvent: " + updateSupport;

        AccessoryDisplayedTextUpdateBusEvent busEvent = new AccessoryDisplayedTextUpdateBusEvent(null, DisplayUpdateType.LIGHTS, updateSupport);
        BusProvider.getInstance().post(busEvent);
    }

}
