/*
 * Post-processes a TLV list read from a terminal. Each entry whose tag matches one of four known
 * tags is replaced by a freshly built object, and every other entry passes through unchanged in
 * its original order. A transaction date and a transaction time, both built from the constructor's
 * Date, are appended when the result lacks them. The serial number and date given to the
 * constructor are the only state, and buildTlvs is their only reader. getPromptCode is a separate
 * static mapping from an interaction prompt to a transport code.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.components.interaction.InteractionPrompt;
import io.mpos.accessories.vipa.VipaTransport;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagApplicationVersionNumber;
import io.mpos.specs.emv.TagInterfaceDeviceSerialNumber;
import io.mpos.specs.emv.TagIssuerScriptResults1;
import io.mpos.specs.emv.TagIssuerScriptResults2;
import io.mpos.specs.emv.TagTransactionDate;
import io.mpos.specs.emv.TagTransactionTime;
import io.mpos.specs.helper.EnDecodeHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class VipaTlvBuilder {

    private String serialNumber;
    private Date transactionDate;

    /**
     * Maps three prompts to their transport codes. A null prompt, or any other prompt value, falls
     * through to the EMPTY code.
     */
    public static int getPromptCode(InteractionPrompt prompt) {
        if (prompt != null) {
            switch (prompt) {
                case ENTER_EAN:
                    return VipaTransport.EAN.getCode();
                case ENTER_ZIPCODE:
                    return VipaTransport.ENTER_ZIPCODE.getCode();
                case ENTER_STREET:
                    return VipaTransport.ENTER_STREET.getCode();
            }
        }
        return VipaTransport.EMPTY.getCode();
    }

    public VipaTlvBuilder(String serialNumber, Date transactionDate) {
        this.serialNumber = serialNumber;
        this.transactionDate = transactionDate;
    }

    /*
     * Rewrites the application version number, the device serial number (last 8 characters)
     * and the VIPA issuer script results, and adds transaction date and time if missing.
     */
    public TlvObject[] buildTlvs(TlvObject[] tlvs) {
        List<TlvObject> tlvObjects = new ArrayList<TlvObject>();

        // Each input entry yields exactly one output entry at the same position, so input order is
        // kept ahead of the appended date and time.
        for (TlvObject object : tlvs) {

            byte[] tagBytes = object.getTagBytes();

            if (Arrays.equals(tagBytes, TagApplicationVersionNumber.TAG_BYTES)) {
                // Assumes the entry is primitive and its value has at least two bytes. A
                // constructed entry throws ClassCastException at the cast, and a shorter value
                // throws ArrayIndexOutOfBoundsException. Only the first two bytes are kept.
                PrimitiveTlv primitiveTlv = (PrimitiveTlv) object;
                byte[] value = primitiveTlv.getValue();
                tlvObjects.add(TagApplicationVersionNumber.create(value[0], value[1]));

            } else if (Arrays.equals(tagBytes, TagInterfaceDeviceSerialNumber.TAG_BYTES)) {
                // The incoming value is discarded and rebuilt from the constructor's serial
                // number, keeping its last 8 characters; e.g. a 12-character serial keeps
                // characters 4 to 11. A serial shorter than 8 characters throws
                // StringIndexOutOfBoundsException, and a null one throws NullPointerException.
                String correctSerialNumber = serialNumber.substring(serialNumber.length() - 8);
                tlvObjects.add(TagInterfaceDeviceSerialNumber.create(EnDecodeHelper.toAscii(correctSerialNumber)));

            } else if (Arrays.equals(tagBytes, TagIssuerScriptResults1.VIPA_TAG_BYTES) && object instanceof PrimitiveTlv) {
                PrimitiveTlv primitiveTlv = (PrimitiveTlv) object;
                tlvObjects.add(new TagIssuerScriptResults1(primitiveTlv));

            } else if (Arrays.equals(tagBytes, TagIssuerScriptResults2.VIPA_TAG_BYTES) && object instanceof PrimitiveTlv) {
                PrimitiveTlv primitiveTlv = (PrimitiveTlv) object;
                tlvObjects.add(new TagIssuerScriptResults2(primitiveTlv));

            } else {
                tlvObjects.add(object);

            }
        }

        // The search runs over the rewritten list, so a date already present in the input
        // suppresses the appended one. Date and time are checked independently of each other.
        if (TLVHelper.findFirstPrimitiveItemInArray(TagTransactionDate.TAG_BYTES, tlvObjects) == null) {
            tlvObjects.add(TagTransactionDate.create(transactionDate));
        }

        if (TLVHelper.findFirstPrimitiveItemInArray(TagTransactionTime.TAG_BYTES, tlvObjects) == null) {
            tlvObjects.add(TagTransactionTime.create(transactionDate));
        }

        return tlvObjects.toArray(new TlvObject[0]);
    }
}
