package io.mpos.specs.helper;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;

import java.util.Arrays;

/**
 * This class provides helper methods to check the sub items of a TLV structure
 * against the presence of certain tags
 * 
 * 
 */
public class TagHierarchyHelper {

    /**
     * If the tlvObject is of a specific template type (e.g. 6f), this method
     * verifies that the given <i>relevantItems</i> are present in the TLV data
     * of the tlvObject.
     */
    public static boolean templateHasAtLeast(byte[] templateTag, byte[][] relevantItemTags, TlvObject tlvObject) {
        if (templateTag == null) {
            throw new IllegalArgumentException("The templateBytes array must not be null");
        }
        if (relevantItemTags == null) {
            throw new IllegalArgumentException("The requiredTags array must not be null");
        }

        if (tlvObject == null) {
            throw new IllegalArgumentException("The TLV object must not be null. Most likely, you tried to wrap a "
                    + "response that does not have any TLV with a class that requires at least one.");
        }

        if (!(tlvObject instanceof ConstructedTlv)) {
            throw new IllegalArgumentException("The TLV object must be a sub class of ConstructedTlv");
        }

        // skip the first required tag if it is the template tag itself
        int i = 0;
        // Only the first entry is compared with the template tag; a template tag found later in
        // the list is searched for among the items.
        if (relevantItemTags.length > 0 && Arrays.equals(relevantItemTags[0], templateTag)) {
            i = 1;
        }
        // every remaining required tag must be present among the direct items
        // of the current TLV object
        for (; i < relevantItemTags.length; i++) {
            boolean found = false;
            for (TlvObject item : ((ConstructedTlv) tlvObject).getItems()) {
                if (doesMatch(relevantItemTags[i], item)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    private static boolean isConform(byte[][] tagHierarchy, TlvObject tlvObject) {
        if (tagHierarchy == null || tagHierarchy.length == 0) {
            return true;
        }

        try {
            checkRecursivelyOrThrowException(0, tagHierarchy, tlvObject);
            return true;
        } catch (DoesNotMatchException e) {
            return false;
        }
    }

    /**
     * The hierarchy is a flat pre-order list of tags: each object uses one entry and its items use
     * the following ones. E.g. {6F, 84, A5} matches 6F holding 84 then A5. Trailing unused entries
     * still match; a tree deeper than the list fails.
     */
    private static int checkRecursivelyOrThrowException(int depth, byte[][] tagHierarchy, TlvObject tlvObject)
            throws DoesNotMatchException {
        // check if we get deeper into the recursion than we asked for
        if (depth >= tagHierarchy.length) {
            throw new DoesNotMatchException();
        }

        // check if the current object matches our hierarchy pattern
        if (!doesMatch(tagHierarchy[depth], tlvObject)) {
            throw new DoesNotMatchException();
        }

        // checks passed, but now check if tlv is a leaf or not
        if (tlvObject instanceof PrimitiveTlv) {
            return 1; // 1 consumed
        }

        if (tlvObject instanceof ConstructedTlv) {
            int consumed = 1; // consuming first
            int currentDepth = depth + 1;
            for (TlvObject item : ((ConstructedTlv) tlvObject).getItems()) {
                int result = checkRecursivelyOrThrowException(currentDepth, tagHierarchy, item);

                consumed += result;
                currentDepth += result;
            }

            return consumed;
        }

        throw new IllegalStateException("Found object that is neither PrimitiveTlv nor " + "ConstructedTlv. "
                + "This should not happen.");
    }

    /**
     * Exact byte equality, so a tag with different length or leading bytes never matches. A null
     * tlvObject throws NullPointerException.
     */
    public static boolean doesMatch(byte[] tagBytes, TlvObject tlvObject) {
        return Arrays.equals(tagBytes, tlvObject.getTagBytes());
    }

    /**
     * Checked exception used only to unwind the recursion on the first mismatch.
     */
    private static class DoesNotMatchException extends Exception {

    }

}
