/*
 * Runs the PIN-entry step on the terminal and reports how it ended. start builds one amount prompt
 * from the transaction and the connected terminal: it picks the amount and currency, the label
 * shown with them, the UI style, and one of two command types. Replies go to PinEntryCallback. A
 * solicited reply carries online PIN data with its KSN, a second solicited kind means bypass, and
 * a card-status event can report removal. Error replies with one specific status-word pair carry a
 * return code, which maps to timeout, cancel or bypass.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.vipa.AccessoryIo;
import io.mpos.accessories.vipa.VipaPaymentAccessory;
import io.mpos.accessories.vipa.util.CardAppHelper;
import io.mpos.accessories.vipa.util.CurrencyMapper;
import io.mpos.accessories.vipa.util.VipaSoftwareVersion;
import io.mpos.accessories.vipa.util.TerminalFeature;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.featuretoggles.SdkFeatureToggle;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.TagExtractor;
import io.mpos.transactions.DccStatus;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;

public final class IccPinHandler implements VipaStepHandler {
    private DefaultTransaction transaction;
    private boolean verifyOffline;
    private CurrencyMapper currencyMapper;
    private AccessoryIo accessory;
    private CardAppHelper cardAppHelper;
    private PinEntryCallback pinCallback;
    /**
     * Firmware below this version never gets AmountWithPinCommand; VipaSoftwareVersion does the
     * comparison, not string order.
     */
    private static final VipaSoftwareVersion AMOUNT_WITH_PIN_MIN_VERSION = new VipaSoftwareVersion("6.6.1.3");

    public IccPinHandler(DefaultTransaction transaction, boolean verifyOffline, CurrencyMapper currencyMapper, AccessoryIo accessory, CardAppHelper cardAppHelper, PinEntryCallback pinCallback) {
        this.transaction = transaction;
        this.verifyOffline = verifyOffline;
        this.currencyMapper = currencyMapper;
        this.accessory = accessory;
        this.cardAppHelper = cardAppHelper;
        this.pinCallback = pinCallback;
    }

    @Override
    public final Collection<? extends VipaCommand> getExpectedResponses() {
        // Only these three reply types reach onResponse, which dispatches on the class of the
        // matched command.
        return Arrays.asList(new VipaSolicitedCommand(), new SolicitedVipaRequest(), new VipaCardStatusCommand());
    }

    @Override
    public final void start() {
        BigDecimal amount = this.transaction.getAmount();
        CurrencyWrapper currency = this.currencyMapper.getCurrencyWrapper(this.transaction.getCurrency());
        // When currency conversion was applied, the prompt shows the converted amount and
        // currency. With status APPLIED, for example, the shopper sees getConvertedAmount in
        // getConvertedCurrency instead of the original pair.
        if (this.transaction.getDccDetails().getStatus() == DccStatus.APPLIED) {
            amount = this.transaction.getDccDetails().getConvertedAmount();
            currency = this.currencyMapper.getCurrencyWrapper(this.transaction.getDccDetails().getConvertedCurrency());
        }
        BigDecimal bigDecimal = amount;
        CurrencyWrapper currencyWrapper = currency;
        String applicationName = null;
        // Contact and both contactless sources label the prompt with the card's application name,
        // and the two magnetic-stripe sources with the scheme name. Any other source leaves the
        // label null.
        switch (this.transaction.getPaymentDetails().getSource()) {
            case ICC:
            case NFC_ICC:
            case NFC_MAGSTRIPE:
                applicationName = new PaymentDetailsIccWrapper(this.transaction.getPaymentDetails()).getApplicationName();
                break;
            case MAGNETIC_STRIPE:
            case MAGNETIC_STRIPE_FALLBACK:
                applicationName = new PaymentDetailsMagstripeWrapper(this.transaction.getPaymentDetails()).getSchemeName();
                break;
            default:
                break;
        }
        String str = applicationName;
        // A null provider turns the new UI off without touching the feature manager. A present
        // provider is cast to DefaultProvider to read the SDK toggle.
        boolean newUiEnabled = this.accessory.getPaymentAccessory().getProvider() != null && ((DefaultProvider) this.accessory.getPaymentAccessory().getProvider()).getFeatureToggleManager().isFeatureEnabled(SdkFeatureToggle.MOBILE_SDK_VIPA_NEW_UI);
        VipaPaymentAccessory paymentAccessory = this.accessory.getPaymentAccessory();
        // Both the terminal feature flag and the SDK toggle must hold; either one alone keeps the
        // old UI.
        boolean useNewUi = paymentAccessory.isTerminalFeatureEnabled(TerminalFeature.UI_CHANGES_Q3_2021) && newUiEnabled;
        VipaSoftwareVersion firmwareVersion = new VipaSoftwareVersion(this.accessory.getPaymentAccessory().getAccessoryDetails().getSoftwareVersion());
        // The combined command needs all three of these: contact ICC (contactless sources are
        // excluded), firmware at or above the minimum, and a card app configuration that supports
        // it. Otherwise the plain amount template is sent with the same five values.
        boolean sendAmountWithPin = this.transaction.getPaymentDetails().getSource() == PaymentDetailsSource.ICC && firmwareVersion.isGreaterThanOrEqualTo(AMOUNT_WITH_PIN_MIN_VERSION) && paymentAccessory.getCardAppConfiguration().isAmountWithPinSupported();
        if (sendAmountWithPin) {
            AmountWithPinCommand amountWithPinCommand = new AmountWithPinCommand(bigDecimal, currencyWrapper, this.verifyOffline, useNewUi, str);
            this.accessory.send(amountWithPinCommand);
            return;
        }
        AmountTemplateCommand amountTemplateCommand = new AmountTemplateCommand(bigDecimal, currencyWrapper, this.verifyOffline, useNewUi, str);
        this.accessory.send(amountTemplateCommand);
    }

    @Override
    public final void onResponse(VipaResponse response, VipaCommand originalEvent) {
        if (originalEvent instanceof VipaSolicitedCommand) {
            // PIN data and KSN are each read from the same response TLV by their own tag and are
            // handed over together.
            this.pinCallback.onPinEntered(this, VipaOnlinePinData.fromTlv(TagExtractor.extractFirstPrimitive(VipaOnlinePinData.TAG_BYTES, response.getTlv())).getValue(), VipaOnlinePinKsn.fromTlv(TagExtractor.extractFirstPrimitive(VipaOnlinePinKsn.TAG_BYTES, response.getTlv())).getValue());
        } else if (originalEvent instanceof SolicitedVipaRequest) {
            this.pinCallback.onPinBypassed(this);
        } else if (originalEvent instanceof VipaCardStatusCommand) {
            VipaCardStatusCommand.CardStatusFlags parseCardStatus = VipaCardStatusCommand.parseCardStatus(response.getTlv());
            // Only a false first flag is treated as removal. A status with the flag set is
            // ignored, and the step keeps waiting.
            if (!parseCardStatus.getFlagOne()) {
                this.pinCallback.onCardRemoved(this);
            }
        }
    }

    @Override
    public final void onError(MposError mposError) {
        this.pinCallback.onError(this, mposError);
    }

    @Override
    public final void onErrorResponse(VipaResponse response) {
        // For this one status-word pair, the outcome comes in the raw PIN data tag. Any other pair
        // becomes ACCESSORY_ERROR naming both bytes in hex.
        if (response.getSw1() == -97 && response.getSw2() == 65) {
            PrimitiveTlv extractFirstPrimitive = TagExtractor.extractFirstPrimitive(VipaOnlinePinDataRaw.TAG_BYTES, response.getTlv());
            if (extractFirstPrimitive != null && extractFirstPrimitive.getValue() != null) {
                // The first value byte is the return code: 2 means timeout, 20 shopper cancel, 21
                // bypass, and anything else is an error. A missing tag or null value gives the
                // separate "not even found" error below.
                switch (extractFirstPrimitive.getValue()[0]) {
                    case 2:
                        this.pinCallback.onPinTimedOut(this);
                        return;
                    case 20:
                        this.pinCallback.onPinCanceled(this);
                        return;
                    case 21:
                        this.pinCallback.onPinBypassed(this);
                        return;
                    default:
                        this.pinCallback.onError(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "PIN return code tag data unknown"));
                        return;
                }
            }
            this.pinCallback.onError(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "PIN return code tag data not even found"));
            return;
        }
        this.pinCallback.onError(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Vipa message SW: " + ByteHelper.toHexString(response.getSw1()) + ByteHelper.toHexString(response.getSw2())));
    }
}
