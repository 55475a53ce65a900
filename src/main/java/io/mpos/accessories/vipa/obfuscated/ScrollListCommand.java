/*
 * Builds a scroll-list APDU with class 0xD2, instruction 0x03, P1 0x00 and P2 0x01. Its body is a
 * flat TLV sequence: for each non-null item an option id and its ASCII text, then the optional
 * UTF-8 title, then the scroll-list display mode.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.iso7816.ApduCommand;

import java.util.LinkedList;
import java.util.List;

public final class ScrollListCommand implements ApduCommandSource {

    private final String title;
    private final String[] items;

    public ScrollListCommand(final String title,
                             final String[] items) {
        this.title = title;
        this.items = items;
    }

    @Override
    public ApduCommand toApdu() {
        final List<TlvObject> tlvObjects = new LinkedList<>();

        // Ids start at 1 and advance only for non-null items, so {"A", null, "B"} gives ids 1 and
        // 2 with no gap.
        int index = 1;
        for (final String item : items) {
            if (item != null) {
                final VipaOptionId selectionIndex =
                        VipaOptionId.fromOptionId(index);
                final PrimitiveTlv dataItem =
                        VipaAsciiDisposition.fromString(item);
                tlvObjects.add(selectionIndex);
                tlvObjects.add(dataItem);
                index++;
            }
        }

        // The title comes after all items; a null title is left out.
        if (title != null) {
            final PrimitiveTlv titleItem =
                    VipaUtf8Disposition.fromString(title);
            tlvObjects.add(titleItem);
        }

        final VipaListDisplayMode listFormat =
                VipaListDisplayMode.fromMode(VipaListDisplayMode.ListStyle.SCROLL_LIST_STYLE);

        tlvObjects.add(listFormat);

        // The objects are serialized side by side with no enclosing template, unlike the
        // template-based commands.
        final byte[] bodyBytes = TLVHelper.serializeFlatTlvObjects(
                tlvObjects.toArray(new TlvObject[0]));

        return new ApduCommand(
                (byte) 0xD2,
                (byte) 0x03,
                (byte) 0x00,
                (byte) 0x01,
                bodyBytes
        );
    }
}
