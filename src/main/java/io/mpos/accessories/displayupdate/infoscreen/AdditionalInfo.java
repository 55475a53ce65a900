/*
 * Queues information screens by kind and hands them out in a fixed order, PIN status before test
 * card. Each kind is recorded when it is taken, so this instance never shows that kind again.
 * Adding the same kind again before it is taken replaces the queued screen.
 */
package io.mpos.accessories.displayupdate.infoscreen;

import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.config.DelayConfig;

import java.util.EnumMap;
import java.util.EnumSet;

public class AdditionalInfo {
    private EnumMap<DisplayInfoType, InformationToDisplay> infosToDisplay = new EnumMap<>(DisplayInfoType.class);
    private EnumSet<DisplayInfoType> infosDisplayed = EnumSet.noneOf(DisplayInfoType.class);
    private final DelayConfig delayConfig;

    public AdditionalInfo(DelayConfig delayConfig) {
        this.delayConfig = delayConfig;
    }

    public void addPinInformation(PinInformation pinInfo) {
        this.addInfo(DisplayInfoType.PIN_STATUS, new PinInformationScreen(pinInfo, delayConfig));
    }

    public void addTestCardInfo() {
        this.addInfo(DisplayInfoType.TEST_CARD, new TestCardScreen(delayConfig));
    }

    public InformationToDisplay popNextInfo() {
        // Example: after addTestCardInfo and then addPinInformation, the first call returns the
        // PIN screen, the second returns the test card screen, and a third returns null.
        if (infosToDisplay.containsKey(DisplayInfoType.PIN_STATUS)) {
            infosDisplayed.add(DisplayInfoType.PIN_STATUS);
            return infosToDisplay.remove(DisplayInfoType.PIN_STATUS);
        } else if (infosToDisplay.containsKey(DisplayInfoType.TEST_CARD)) {
            infosDisplayed.add(DisplayInfoType.TEST_CARD);
            return infosToDisplay.remove(DisplayInfoType.TEST_CARD);
        } else {
            return null;
        }
    }

    public boolean hasNext() {
        return infosToDisplay.size() > 0;
    }

    private void addInfo(final DisplayInfoType type, final InformationToDisplay info) {
        // Kinds already taken are ignored, so a later addPinInformation after the PIN screen was
        // taken queues nothing.
        if (!infosDisplayed.contains(type)) {
            infosToDisplay.put(type, info);
        }
    }

    private enum DisplayInfoType {
        PIN_STATUS,
        TEST_CARD
    }
}
