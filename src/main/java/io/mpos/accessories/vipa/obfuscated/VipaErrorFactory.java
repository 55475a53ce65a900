package io.mpos.accessories.vipa.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.specs.helper.ByteHelper;

/**
 * Errors for VIPA responses that report a failure in their status word.
 */
public final class VipaErrorFactory {
    private VipaErrorFactory() {
    }

    /**
     * ACCESSORY_ERROR with "Vipa message SW: " followed by SW1 and SW2 in hex, as the steps word it.
     */
    public static MposError fromResponse(VipaResponse response) {
        return new DefaultMposError(ErrorType.ACCESSORY_ERROR,
                "Vipa message SW: " + ByteHelper.toHexString(response.getSw1()) + ByteHelper.toHexString(response.getSw2()));
    }
}
