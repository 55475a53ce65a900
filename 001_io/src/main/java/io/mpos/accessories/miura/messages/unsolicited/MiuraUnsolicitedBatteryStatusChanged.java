/*
 * Wraps an already-parsed Miura response as an unsolicited battery status message, created only
 * through wrap. The private constructor checks the required header and battery level tags and
 * reads the level. It reads the status only when that tag is present, and the getters return both
 * values.
 */
package io.mpos.accessories.miura.messages.unsolicited;

import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseException;
import io.mpos.accessories.miura.obfuscated.BatteryLevelTag;
import io.mpos.accessories.miura.obfuscated.BatteryStatusTag;
import io.mpos.accessories.miura.obfuscated.CommonHeaderTag;

public class MiuraUnsolicitedBatteryStatusChanged extends MiuraResponse {

    public static MiuraUnsolicitedBatteryStatusChanged wrap(MiuraResponse response) {
        return new MiuraUnsolicitedBatteryStatusChanged(response);
    }

    private MiuraUnsolicitedBatteryStatusChanged(MiuraResponse response) {
        super(response);
        checkRequiredTags();
        this.level = BatteryLevelTag.cast(getTag((BatteryLevelTag.TAG_BYTES))).getLevel();
        try {
            this.status = BatteryStatusTag.cast(getTag((BatteryStatusTag.TAG_BYTES))).getStatus();
        } catch (MiuraResponseException e) {
            // Status tag is optional
        }
    }

    @Override
    protected final boolean isResponseComplete() {
        return true;
    }

    @Override
    protected final byte[][] getRequiredTags() {
        return new byte[][] {
                CommonHeaderTag.TAG_BYTES,
                BatteryLevelTag.TAG_BYTES
        };
    }

    /**
     * Field initializers run before the constructor body, so this value is always replaced by the
     * tag's level once construction finishes.
     */
    private byte level = (byte) 0x42;

    public final byte getLevel() {
        return level;
    }

    /**
     * Stays -1 when the status tag is missing, because the lookup's MiuraResponseException is
     * caught.
     */
    private int status = -1;

    public final int getStatus() {
        return status;
    }
}
