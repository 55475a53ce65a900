/*
 * Recognises an online-authorisation-required response in either direction and returns the child
 * items of that template.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.TagExtractor;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateOnlineAuthorisationRequired;

import java.util.List;

public final class OnlineAuthorisationItemsParser implements TemplateItemsParser {
    @Override
    public final VipaCommand.ResponseType getDirection() {
        return VipaCommand.ResponseType.EITHER;
    }

    @Override
    public final CommandSequence getTemplate() {
        // The step here and the extraction below both take their tag from
        // TagMpiVipaTemplateOnlineAuthorisationRequired, so matching and extraction always agree
        // on the tag.
        return new CommandSequence(new CommandStep(TagMpiVipaTemplateOnlineAuthorisationRequired.TAG));
    }

    @Override
    public final List<TlvObject> extractItems(final TlvObject object) {
        ConstructedTlv tlv;
        // Returns the items of the first matching template in object, or null when none is
        // present, so callers must check before iterating.
        return (tlv = TagExtractor.extractFirstTemplate(TagMpiVipaTemplateOnlineAuthorisationRequired.TAG_BYTES, object)) == null ? null : tlv.getItems();
    }
}
