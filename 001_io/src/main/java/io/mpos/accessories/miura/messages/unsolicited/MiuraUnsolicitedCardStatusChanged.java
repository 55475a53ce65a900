/*
 * Wraps a Miura response as an unsolicited card status message. After the required header and card
 * status tags are checked, the constructor decodes presence flags from the first two bytes of the
 * status tag. It then tries each optional tag in its own try block, so a missing tag leaves only
 * its own field null and does not stop the rest. All values are read once at construction and
 * returned by plain getters.
 */
package io.mpos.accessories.miura.messages.unsolicited;

import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseException;
import io.mpos.accessories.miura.obfuscated.CardExpiryTag;
import io.mpos.accessories.miura.obfuscated.CardPanTag;
import io.mpos.accessories.miura.obfuscated.CardServiceCodeTag;
import io.mpos.accessories.miura.obfuscated.CommonHeaderTag;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.mpivipa.TagMpiVipaCardStatus;
import io.mpos.specs.mpivipa.TagMpiVipaTrack1;
import io.mpos.specs.mpivipa.TagMpiVipaTrack2;
import io.mpos.specs.mpivipa.TagMpiVipaTrack3;

public class MiuraUnsolicitedCardStatusChanged extends MiuraResponse {
    public static MiuraUnsolicitedCardStatusChanged wrap(MiuraResponse response) {
        return new MiuraUnsolicitedCardStatusChanged(response);
    }

    private MiuraUnsolicitedCardStatusChanged(MiuraResponse response) {
        super(response);
        checkRequiredTags();

        // First byte: 0x01 card present, 0x02 chip in reader; second byte: 0x01 magstripe present
        TagMpiVipaCardStatus status = TagMpiVipaCardStatus.wrap(getTag((TagMpiVipaCardStatus.TAG_BYTES)));
        byte bitmap = status.getValue()[0];
        // Each flag tests its own bit, so the flags are independent: a first byte of 0x03 sets
        // both cardPresent and chipPresent, while 0x02 sets chipPresent and leaves cardPresent
        // false.
        cardPresent = (bitmap & 0x01) == 0x01;
        chipPresent = (bitmap & 0x02) == 0x02;
        // Indexes the second byte, so a status value shorter than two bytes throws
        // ArrayIndexOutOfBoundsException, which is not caught here.
        magstripePresent = (status.getValue()[1] & 0x01) == 0x01;

        // All following tags are optional
        try {
            // cardData and pan both come from the PAN tag: cardData keeps the raw bytes, and pan
            // holds the string form read below.
            cardData = getTag((CardPanTag.TAG_BYTES)).getValue();
        } catch (MiuraResponseException e) {

        }

        // One variable is reused for every lookup; each try assigns it before use, so a value left
        // from an earlier tag is never read.
        PrimitiveTlv tag = null;
        try {
            tag = getTag((CardPanTag.TAG_BYTES));
            pan = CardPanTag.cast(tag).getValueAsString();
        } catch (MiuraResponseException e) {

        }

        try {
            tag = getTag((CardExpiryTag.TAG_BYTES));
            expiryDate = CardExpiryTag.cast(tag).getValueAsString();
        } catch (MiuraResponseException e) {

        }

        try {
            tag = getTag((CardServiceCodeTag.TAG_BYTES));
            serviceCode = CardServiceCodeTag.cast(tag).getValueAsString();
        } catch (MiuraResponseException e) {

        }

        try {
            tag = getTag((TagMpiVipaTrack1.TAG_BYTES));
            track1 = TagMpiVipaTrack1.wrap(tag).getValueAsString();
        } catch (MiuraResponseException e) {

        }

        try {
            tag = getTag((TagMpiVipaTrack2.TAG_BYTES));
            track2 = TagMpiVipaTrack2.wrap(tag).getValueAsString();
        } catch (MiuraResponseException e) {

        }

        try {
            tag = getTag((TagMpiVipaTrack3.TAG_BYTES));
            track3 = TagMpiVipaTrack3.wrap(tag).getValueAsString();
        } catch (MiuraResponseException e) {

        }
    }

    @Override
    protected final boolean isResponseComplete() {
        return true;
    }

    @Override
    protected final byte[][] getRequiredTags() {
        return new byte[][]{
                CommonHeaderTag.TAG_BYTES,
                TagMpiVipaCardStatus.TAG_BYTES
        };
    }

    private boolean cardPresent;

    public final boolean isCardPresent() {
        return cardPresent;
    }

    private boolean chipPresent;

    public final boolean isChipPresent() {
        return chipPresent;
    }

    private boolean magstripePresent;

    public final boolean isMagstripePresent() {
        return magstripePresent;
    }

    /**
     * Null when the PAN tag is absent; the getter returns this same array, so callers share it
     * with this object.
     */
    private byte[] cardData;

    public final byte[] getCardData() {
        return cardData;
    }

    private String expiryDate;

    public final String getExpiryDate() {
        return expiryDate;
    }

    private String serviceCode;

    public final String getServiceCode() {
        return serviceCode;
    }

    private String pan;

    public final String getPan() {
        return pan;
    }

    /**
     * The string fields stay null when their tag is absent.
     */
    private String track3;

    public final String getTrack3() {
        return track3;
    }

    private String track1;

    public final String getTrack1() {
        return track1;
    }

    private String track2;

    public final String getTrack2() {
        return track2;
    }
}
