/*
 * Requests the transaction-approved template with response type EITHER and returns that template's
 * child items.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.TagExtractor;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateTransactionApproved;

import java.util.List;

public final class VipaTransactionApprovedExtractor implements TemplateItemsParser {

    @Override
    public final ResponseType getResponseType() {
        return ResponseType.EITHER;
    }

    @Override
    public final CommandSequence getRequest() {
        return new CommandSequence(new CommandStep(TagMpiVipaTemplateTransactionApproved.TAG));
    }

    @Override
    public final List<TlvObject> extractItems(TlvObject tlv) {

        // Takes the first matching template found in tlv. If none is found the result is null
        // rather than an empty list, so callers must check for null.
        ConstructedTlv tag = TagExtractor.extractFirstTemplate(TagMpiVipaTemplateTransactionApproved.TAG_BYTES, tlv);

        if (tag != null) {
            return tag.getItems();
        } else {
            return null;
        }
    }

}
