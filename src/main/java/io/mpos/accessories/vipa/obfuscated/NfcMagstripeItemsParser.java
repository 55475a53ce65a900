/*
 * Recognises an NFC magstripe response in either direction by a single template step of 231 and
 * returns that template's child items.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.TagExtractor;

import java.util.List;

public final class NfcMagstripeItemsParser implements TemplateItemsParser {
    @Override
    public final VipaCommand.ResponseType getDirection() {
        return VipaCommand.ResponseType.EITHER;
    }

    @Override
    public final CommandSequence getTemplate() {
        return new CommandSequence(new CommandStep(231));
    }

    @Override
    public final List<TlvObject> extractItems(final TlvObject object) {
        ConstructedTlv tlv;
        // Searches object for the first VipaNfcMagstripeTemplate and returns its items. When none
        // is found it returns null, so callers must check before iterating.
        return (tlv = TagExtractor.extractFirstTemplate(VipaNfcMagstripeTemplate.TAG_BYTES, object)) == null ? null : tlv.getItems();
    }
}
