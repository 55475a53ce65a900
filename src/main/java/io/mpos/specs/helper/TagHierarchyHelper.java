package io.mpos.specs.helper;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;

import java.util.Arrays;

public class TagHierarchyHelper {
	/**
	 * Checks if the template contains all of the requiredTags as direct items.
	 * If the first required tag equals the template tag, it is skipped.
	 * @param templateBytes The template tag
	 * @param requiredTags The list of required tags
	 * @param tlv The TLV element to be checked
	 * @return True if every required tag is found directly as an item of the template.
	 */
	public static boolean templateHasAtLeast(byte[] templateBytes, byte[][] requiredTags, TlvObject tlv) {
		if (templateBytes == null) {
			throw new IllegalArgumentException("The templateBytes array must not be null");
		} else if (requiredTags == null) {
			throw new IllegalArgumentException("The requiredTags array must not be null");
		} else if (tlv == null) {
			throw new IllegalArgumentException("The TLV object must not be null. Most likely, you tried to wrap a response that does not have any TLV with a class that requires at least one.");
		} else if (!(tlv instanceof ConstructedTlv)) {
			throw new IllegalArgumentException("The TLV object must be a sub class of ConstructedTlv");
		}

		int offset = 0;
		ConstructedTlv constructedTlv = (ConstructedTlv) tlv;

		// Only the first entry is skipped when it repeats the template tag. A later copy of the
		// template tag is searched among the items like any other tag.
		if (offset < requiredTags.length && Arrays.equals(requiredTags[offset], templateBytes)) {
			offset++;
		}

		// Each required tag needs at least one direct item with that tag. Order is ignored, nested
		// items are not searched, and one item can satisfy repeated entries. If no tags remain,
		// the method returns true.
		for(; offset < requiredTags.length; offset++) {
			boolean nextTagFound = false;
			for (TlvObject item : constructedTlv.getItems()) {
				if (doesMatch(requiredTags[offset], item)) {
					nextTagFound = true;
					break;
				}
			}
			if (!nextTagFound) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Used to check if a TLV object is structurally correct regarding a set of tags given.
	 * @param tagHierarchy The expected tags in depth-first order, starting with the tag of the given TlvObject itself.
	 * 					   A null or empty array is always conform.
	 * @param tlv An instance of {@link TlvObject} one of PrimitiveTlv or ConstructedTlv
	 * @return True if the tag hierarchy matches with the tlv object
	 */
	private static boolean isConform(byte[][] tagHierarchy, TlvObject tlv) {
		// A null or empty hierarchy returns true without looking at tlv.
		if (tagHierarchy == null || tagHierarchy.length == 0) {
			return true;
		}
		try {
			checkRecursivelyOrThrowException(0, tagHierarchy, tlv);
			return true;
		} catch (DoesNotMatchException e) {
			return false;
		}
	}

	/**
	 * Recursively check the structure of the TLV Object. The object itself is matched against tagHierarchy[level],
	 * then each nested item is matched, in depth-first order, against the following entries of the array.
	 *
	 * @param level The current cursor on the tagHierarchy array that will be checked.
	 * @param tagHierarchy See {@link TagHierarchyHelper#isConform(byte[][], TlvObject) docs of the above method}
	 * @param tlv The TlvObject to check
	 * @return The number of TLV objects checked: one if the tlv is a PrimitiveTlv, or the total number of objects
	 * in the tree of this ConstructedTlv including itself
	 * @throws DoesNotMatchException If the tag hierarchy does not match with the tlv. The catch of this exception is done within
	 * {@link TagHierarchyHelper#isConform(byte[][], TlvObject)}
	 */
	private static int checkRecursivelyOrThrowException(int level, byte[][] tagHierarchy, TlvObject tlv) throws DoesNotMatchException {
		// The tree has more objects than the hierarchy has entries, so the structure does not
		// conform.
		if (level >= tagHierarchy.length) {
			throw new DoesNotMatchException();
		}

		if(doesMatch(tagHierarchy[level], tlv)) {
			if (tlv instanceof PrimitiveTlv) {
				return 1;
			} else if (tlv instanceof ConstructedTlv) {
				ConstructedTlv constructedTlv = (ConstructedTlv) tlv;
				// twdCount is the hierarchy cursor, and each child advances it by the size of its
				// subtree. Example: for [A,B,C,D] where A holds B(C) and D, B is checked at 1 and
				// C at 2. B returns 2, D is checked at 3, and A returns 4.
				int twdCount = level + 1;
				int length = 1;
				for (TlvObject localObject : constructedTlv.getItems()) {
					int itemCount = checkRecursivelyOrThrowException(twdCount, tagHierarchy, localObject);
					twdCount += itemCount;
					length += itemCount;
				}
				// Entries left after the walk are not checked, so a hierarchy longer than the tree
				// still conforms.
				return length;
			} else {
				// isConform does not catch this exception, so it reaches the caller.
				throw new IllegalStateException("Found object that is neither PrimitiveTlv nor ConstructedTlv. This should not happen.");
			}
		} else {
			throw new DoesNotMatchException();
		}
	}

	public static boolean doesMatch(byte[] tagBytes, TlvObject tlv) {
		// Compares the whole tag byte sequence, so a shorter or longer tag never matches.
		return Arrays.equals(tagBytes, tlv.getTagBytes());
	}

	private static class DoesNotMatchException extends Exception {}
}
