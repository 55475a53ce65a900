package io.mpos.accessories.displayupdate;

/**
 * Gives the typed support data of a display update.
 */
public class DefaultDisplayUpdateSupportFactory {

    /**
     * Returns the support as PIN support when it is one, else null.
     */
    public PINDisplayUpdateSupport createPINDisplayUpdateSupport(DisplayUpdateSupport support) {
        if (support instanceof PINDisplayUpdateSupport) {
            return (PINDisplayUpdateSupport) support;
        } else {
            return null;
        }
    }
}
