/*
 * Searches a TLV tree for items whose tag bytes equal a given tag. Lookups walk depth-first in
 * item order and test a node before its children. They either stop at the first match or collect
 * every matching primitive into a list.
 */
package io.mpos.specs.helper;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;

import java.util.LinkedList;
import java.util.List;

public class TagExtractor {

    /**
     * The unsigned tag number is turned into tag bytes with ByteHelper.intToStrippedByteArray, and
     * the match is then an exact byte comparison.
     */
    public static ConstructedTlv extractFirstTemplate(int unsignedTemplateTag, TlvObject tlvObject) {
        return extractFirstTemplate(ByteHelper.intToStrippedByteArray(unsignedTemplateTag), tlvObject);
    }

    public static ConstructedTlv extractFirstTemplate(byte[] templateTag, TlvObject tlvObject) {
        TlvObject result = findFirstInternal(templateTag, tlvObject);
        // Only the first match counts: if it is primitive, the result is null even when a
        // constructed item with the same tag appears later.
        if (result instanceof ConstructedTlv) {
            return (ConstructedTlv) result;
        } else {
            return null;
        }
    }

    public static boolean containsPrimitive(byte[] tag, TlvObject tlvObject) {
        return extractFirstPrimitive(tag, tlvObject) != null;
    }

    /**
     * Same single-match rule the other way round: a constructed first match yields null, so
     * containsPrimitive then reports false.
     */
    public static PrimitiveTlv extractFirstPrimitive(byte[] tag, TlvObject tlvObject) {
        TlvObject result = findFirstInternal(tag, tlvObject);
        if (result instanceof PrimitiveTlv) {
            return (PrimitiveTlv) result;
        } else {
            return null;
        }
    }

    public static List<PrimitiveTlv> extractAllPrimitives(byte[] tag, TlvObject tlvObject) {
        List<PrimitiveTlv> result = new LinkedList<>();
        extractAllPrimitivesInternal(tag, tlvObject, result);
        return result;
    }

    private static void extractAllPrimitivesInternal(byte[] tag, TlvObject tlvObject, List<PrimitiveTlv> result) {
        // A matching constructed node is not added, but its children are still searched, so every
        // nested primitive with the tag is collected in pre-order.
        if (TagHierarchyHelper.doesMatch(tag, tlvObject) && tlvObject instanceof PrimitiveTlv) {
            result.add((PrimitiveTlv) tlvObject);
        }

        // Recursively search items (if applicable)
        if (tlvObject instanceof ConstructedTlv) {
            for (TlvObject subTlvObject : ((ConstructedTlv) tlvObject).getItems()) {
                TagExtractor.extractAllPrimitivesInternal(tag, subTlvObject, result);
            }
        }
    }

    private static TlvObject findFirstInternal(byte[] tag, TlvObject tlvObject) {
        if (tlvObject == null) {
            throw new IllegalArgumentException("The TLV object must not be null");
        }
        if (tag == null) {
            throw new IllegalArgumentException("The tagBytes array must not be null");
        }

        // The given object itself is the one that is requested
        if (TagHierarchyHelper.doesMatch(tag, tlvObject)) {
            // The node is checked before its items, so a matching root is returned even when its
            // items also carry the tag.
            return tlvObject;
        }

        // Otherwise search deeper and for each level return the actual found object
        if (tlvObject instanceof ConstructedTlv) {
            for (TlvObject subTlvObject : ((ConstructedTlv) tlvObject).getItems()) {
                // Each child subtree is searched completely before the next child, and the first
                // non-null result ends the whole search.
                TlvObject tlvObjectFromPathTag = TagExtractor.findFirstInternal(tag, subTlvObject);
                if (tlvObjectFromPathTag != null) {
                    return tlvObjectFromPathTag;
                }
            }
        }

        // nothing matching was found in this branch
        return null;
    }
}
