package io.mpos.shared.accessories.modules;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.DisplayPinUpdateListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.modules.listener.LanguageSwitchListener;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionresponse.TransactionActionResponse;

import java.util.Locale;

/**
 * Base for an accessory's display: subclasses draw text, PIN progress and idle screens, while line
 * width and language switching get defaults here.
 */
public abstract class AbstractDisplayModule extends AbstractModule {
    private LanguageSwitchListener languageSwitchListener;

    public AbstractDisplayModule(final PaymentAccessory accessory) {
        super(accessory);
    }

    /**
     * Called for displaying html data on an (possibly) customer screen.
     *
     * @param text     information to display
     * @param listener callback listener to notify either success or failure of the operation
     */
    public void displayText(final DisplayHtmlData text, final GenericOperationSuccessFailureListener<Accessory, String[]> listener) {
        // HTML data is shown as its text lines through the String[] overload.
        displayText(text.getText(), listener);
    }

    /**
     * Called for displaying text on an (possibly) customer screen.
     *
     * @param text     information to display
     * @param listener callback listener to notify either success or failure of the operation
     */
    public abstract void displayText(final String[] text, final GenericOperationSuccessFailureListener<Accessory, String[]> listener);

    /**
     * Called for displaying an idle screen.
     *
     * @param listener callback listener to notify either success or failure of the operation
     */
    public abstract void displayIdleScreen(final DisplayIdleScreenListener listener);

    /**
     * Called for displaying  text to update the pin
     *
     * @param pInfo    information about the pin to display
     * @param text     information to display
     * @param listener callback listener to notify either success or failure of the operation
     */
    public abstract void displayPinUpdate(final PinInformation pInfo, final String[] text, final DisplayPinUpdateListener listener);

    /**
     * Called for switching to the idle screen after a timeout.
     */
    public abstract void displayIdleScreenAfterTimeout();

    /**
     * Called for cancelling a pending switch to the idle screen after a timeout.
     */
    public abstract void cancelDisplayIdleScreenAfterTimeout();

    /**
     * Does nothing by default; a subclass that starts workflow actions overrides this to receive
     * their responses.
     */
    public void continueWithAction(final TransactionAction transactionAction, final TransactionActionResponse actionResponse) {

    }

    /**
     * @return maximum number of characters per line that the display can show.
     */
    public int getLineWidth() {
        // Zero until a subclass calls setLineWidth.
        return mLineWidth;
    }

    /**
     * @param lineWidth Sets the maximum number of characters per line that the display can show.
     */
    protected void setLineWidth(int lineWidth) {
        mLineWidth = lineWidth;
    }

    int mLineWidth;

    public void setLanguageSwitchListener(LanguageSwitchListener languageSwitchListener) {
        this.languageSwitchListener = languageSwitchListener;
    }

    /**
     * Reports success at once without any accessory call. The registered listener, which may be
     * null, is notified first, then the caller's listener, which must not be null. Both get the
     * same locale.
     */
    public void switchTerminalAndPromptsLanguage(Locale selectedLanguage, LanguageSwitchListener listener) {
        if (languageSwitchListener != null) {
            languageSwitchListener.onOperationSuccess(mAccessory, selectedLanguage);
        }
        listener.onOperationSuccess(mAccessory, selectedLanguage);
    }

    /**
     * Reports success without changing anything on the accessory, and unlike
     * switchTerminalAndPromptsLanguage it does not notify the registered listener.
     */
    public void setTerminalLanguage(Locale selectedLanguage, LanguageSwitchListener listener) {
        listener.onOperationSuccess(mAccessory, selectedLanguage);
    }
}
