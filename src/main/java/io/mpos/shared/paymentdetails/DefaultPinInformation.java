/*
 * Holds the status, PIN type and digit count of a PIN entry, fixed at construction since nothing
 * changes them afterwards. The static constructPINEntryText turns any PinInformation into centered
 * display lines. It picks a localized prompt by status and passes a row of asterisks as the prompt
 * argument.
 */
package io.mpos.shared.paymentdetails;

import io.mpos.paymentdetails.PinInformation;
import io.mpos.paymentdetails.PinInformationStatus;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;

import java.util.Locale;

public class DefaultPinInformation implements PinInformation {

    private PinInformationStatus pinInformationStatus;
    private int digits;
    private PinType pinType;

    public DefaultPinInformation(PinInformationStatus pinInformationStatus, PinType pinType, int digits) {
        this.pinInformationStatus = pinInformationStatus;
        this.pinType = pinType;
        this.digits = digits;
    }

    /**
     * Used when no digit count is known: digits becomes 0, which constructPINEntryText renders as
     * an empty argument.
     */
    public DefaultPinInformation(PinInformationStatus pinInformationStatus, PinType pinType) {
        this(pinInformationStatus, pinType, 0);
    }

    @Override
    public PinInformationStatus getStatus() {
        return pinInformationStatus;
    }

    @Override
    public PinType getType() {
        return pinType;
    }

    @Override
    public int getDigits() {
        return digits;
    }

    /**
     * Builds one asterisk per entered digit, so 4 digits give "****" and a count of 0 or less
     * gives an empty argument. COMPLETED, INCORRECT and LAST_TRY each have their own prompt, while
     * STARTED and UPDATED share the status prompt. For any other status the prompt stays null when
     * it is handed to the builder. The LocalizationServer singleton centers the text to lineWidth
     * in the given locale.
     */
    public static String[] constructPINEntryText(PinInformation pinInformation, int lineWidth, Locale locale) {
        String pinDigits = "";
        if (pinInformation.getDigits() > 0) {
            pinDigits = Helper.fillStringWithCharacter(pinInformation.getDigits(), "*");
        }

        LocalizationPrompt prompt = null;
        switch(pinInformation.getStatus()) {
            case COMPLETED:
                prompt = LocalizationPrompt.PIN_OK;
                break;
            case INCORRECT:
                prompt = LocalizationPrompt.PIN_INCORRECT;
                break;
            case STARTED:
            case UPDATED:
                prompt = LocalizationPrompt.PIN_STATUS;
                break;
            case LAST_TRY:
                prompt = LocalizationPrompt.PIN_LAST_TRY;
                break;
        }

        return LocalizationServer.getInstance().getCenteredLocalizationArray(new LocalizationPromptParameters.Builder(prompt)
                .locale(locale)
                .lineWidth(lineWidth)
                .arguments(pinDigits)
                .build());
    }

    @Override
    public String toString() {
        return "DefaultPinInformation{" +
                "pinInformationStatus=" + pinInformationStatus +
                ", digits=" + digits +
                ", pinType=" + pinType +
                '}';
    }

    /**
     * Equal only for the same runtime class with the same digit count, with status and type
     * compared by reference using ==.
     */
    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DefaultPinInformation that = (DefaultPinInformation) o;

        if (digits != that.digits) return false;
        if (pinInformationStatus != that.pinInformationStatus) return false;
        return pinType == that.pinType;

    }

    /**
     * Uses the same three fields as equals; a null status or type adds 0.
     */
    @Override
    public int hashCode() {
        int result = pinInformationStatus != null ? pinInformationStatus.hashCode() : 0;
        result = 31 * result + (pinType != null ? pinType.hashCode() : 0);
        result = 31 * result + digits;
        return result;
    }
}
