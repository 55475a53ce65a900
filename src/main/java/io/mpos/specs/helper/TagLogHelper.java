/*
 * Walks a TLV tree depth-first and builds one text line per node. Each line holds the tag in hex,
 * indented two spaces per nesting level, and primitive items also get their value decoded as
 * ASCII.
 */
package io.mpos.specs.helper;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;

import java.util.Arrays;

public class TagLogHelper {

    public static void logFullTlv(String tag, TlvObject tlvObject) {
        if (tlvObject != null) {
            logFullTlv(tag, tlvObject, 0);
        }
    }

    private static void logFullTlv(String tag, TlvObject tlvObject, int level) {
        if (tlvObject == null) {
            return;
        }

        if (tlvObject instanceof ConstructedTlv) {
            // A constructed node without tag bytes gets no line, but its items are still visited
            // one level deeper.
            if (tlvObject.getTagBytes() != null) {
                String message = indent(level) + ByteHelper.toHexString(tlvObject.getTagBytes());
            }

            ConstructedTlv constructedTlv = (ConstructedTlv) tlvObject;
            for (TlvObject item : constructedTlv.getItems()) {
                TagLogHelper.logFullTlv(tag, item, level + 1);
            }
        } else {
            PrimitiveTlv primitiveTlv = (PrimitiveTlv) tlvObject;
            String message = indent(level) + ByteHelper.toHexString(tlvObject.getTagBytes()) + " "
                    + EnDecodeHelper.fromAscii(primitiveTlv.getValue());
        }
    }

    private static String indent(int level) {
        // Two spaces per level: level 3 gives a six-character indent, and the root at level 0 gets
        // none.
        char[] indent = new char[level * 2];
        Arrays.fill(indent, ' ');

        return new String(indent);
    }

}
