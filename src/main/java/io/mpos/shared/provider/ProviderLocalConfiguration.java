/*
 * Holds two local provider switches: whether to show the NFC upgrade screen and whether the
 * accessory update check is enabled. Both are true unless a constructor says otherwise. A copy
 * constructor duplicates both flags, and equals and hashCode compare exactly those two fields, so
 * equal objects hash alike.
 */
package io.mpos.shared.provider;

public class ProviderLocalConfiguration {

    /**
     * The fields are public and mutable, so callers can change them directly as well as through
     * the constructors.
     */
    public boolean mShowNFCUpgradeScreen = true;
    public boolean mAccessoryUpdatedCheckEnabled = true;

    public ProviderLocalConfiguration() {}

    public ProviderLocalConfiguration(boolean showNFCUpgradeScreen, boolean accessoryUpdateCheckEnabled){
        this.mShowNFCUpgradeScreen = showNFCUpgradeScreen;
        this.mAccessoryUpdatedCheckEnabled = accessoryUpdateCheckEnabled;
    }

    /**
     * Reads the other object's fields directly, so a null argument throws NullPointerException.
     */
    public ProviderLocalConfiguration(ProviderLocalConfiguration providerLocalConfiguration) {
        this.mShowNFCUpgradeScreen = providerLocalConfiguration.mShowNFCUpgradeScreen;
        this.mAccessoryUpdatedCheckEnabled = providerLocalConfiguration.mAccessoryUpdatedCheckEnabled;
    }

    public boolean isShowNFCUpgradeScreen() {
        return mShowNFCUpgradeScreen;
    }

    public boolean isAccessoryUpdatedCheckEnabled() {
        return mAccessoryUpdatedCheckEnabled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProviderLocalConfiguration that = (ProviderLocalConfiguration) o;

        if (mAccessoryUpdatedCheckEnabled != that.mAccessoryUpdatedCheckEnabled) return false;
        if (mShowNFCUpgradeScreen != that.mShowNFCUpgradeScreen) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Each flag becomes 0 or 1 and is combined with a multiplier of 31; for example true,false
        // gives 31, false,true gives 1 and true,true gives 32.
        int result = (mShowNFCUpgradeScreen ? 1 : 0);
        result = 31 * result + (mAccessoryUpdatedCheckEnabled ? 1 : 0);
        return result;
    }
}
