package io.mpos.shared.events.providercomponent;

import io.mpos.accessories.displayupdate.DisplayUpdateSupport;
import io.mpos.accessories.displayupdate.DisplayUpdateType;
import io.mpos.accessories.displayupdate.PINDisplayUpdateSupport;
import io.mpos.provider.listener.ProviderComponentListener;
import io.mpos.shared.paymentdetails.DefaultPinInformation;
import io.mpos.shared.provider.AbstractProvider;

/**
 * Carries a display update from an accessory (the text lines, the kind of update and its support
 * data) and delivers them to a ProviderComponentListener. For a PIN update created without text,
 * dispatch builds the PIN-entry text on demand from the support object's PIN information.
 */
public final class AccessoryDisplayedTextUpdateBusEvent extends ProviderComponentEvent {
    String[] mDisplayedText;
    DisplayUpdateType mDisplayUpdateType;
    DisplayUpdateSupport mDisplayUpdateSupport;

    public AccessoryDisplayedTextUpdateBusEvent(String[] displayedText, DisplayUpdateType displayUpdateType, DisplayUpdateSupport displayUpdateSupport) {
        mDisplayedText = displayedText;
        mDisplayUpdateType = displayUpdateType;
        mDisplayUpdateSupport = displayUpdateSupport;
    }

    public String[] getDisplayedText() {
        return mDisplayedText;
    }

    public DisplayUpdateType getDisplayUpdateType() {
        return mDisplayUpdateType;
    }

    public DisplayUpdateSupport getDisplayUpdateSupport() {
        return mDisplayUpdateSupport;
    }

    @Override
    public void dispatch(final ProviderComponentListener listener) {
        if (listener != null) {
            // The support object is cast to PINDisplayUpdateSupport, so a PIN update without text
            // must carry that type. The built text is stored in the field, so later dispatches
            // reuse it instead of rebuilding it with the provider's static locale.
            if (mDisplayUpdateType == DisplayUpdateType.PIN && mDisplayedText == null) {
                mDisplayedText = DefaultPinInformation.constructPINEntryText(((PINDisplayUpdateSupport)mDisplayUpdateSupport).getPinInformation(), 40, AbstractProvider.sLocale);
            }

            listener.onDisplayUpdate(mDisplayedText, mDisplayUpdateType, mDisplayUpdateSupport);
        }
    }
}
