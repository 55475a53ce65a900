package io.mpos.specs.bertlv;

import io.mpos.specs.emv.TagCvmCapabilityCvmRequired;
import io.mpos.specs.emv.TagCvmCapabilityNoCvmRequired;
import io.mpos.specs.helper.TagHierarchyHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Contains useful operations on an array of {@link TlvObject} instances.
 */
public class TLVHelper {

    /**
     * Tags which are always retained when stripping private tags.
     */
    public static final List<byte[]> GLOBALLY_RETAINED_TAGS = Arrays.asList(
            TagCvmCapabilityCvmRequired.TAG_BYTES,
            TagCvmCapabilityNoCvmRequired.TAG_BYTES
    );

    /**
     * Parses zero or more {@link TlvObject}s from an array of bytes.
     *
     * @param tlv A byte array containing zero or more serialized TLV objects.
     * @return An array with all top-level TLV objects found in the provided {@code tlv} input, or null if
     *         {@code tlv} was null.
     */
    @Nullable
    public static TlvObject[] deserializeFlatTlvObjects(final byte[] tlv) {
        return tlv == null ? null : deserializeTlvObjects(tlv).toArray(new TlvObject[0]);
    }

    @NotNull
    public static List<TlvObject> deserializeTlvObjects(final byte[] tlv) {
        List<TlvObject> objects = new LinkedList<>();

        if (tlv == null) {
            return objects;
        }

        ByteBuffer buffer = ByteBuffer.wrap(tlv);
        TlvObject deserializedObject;
        // Empty or all-filler input yields an empty list. Parsing stops at the first null, which
        // comes back once only filler bytes remain. A length larger than the remaining data raises
        // IllegalStateException from TlvObject.deserialize.
        do {
            deserializedObject = TlvObject.deserialize(buffer);
            if (deserializedObject == null) {
                break;
            }
            objects.add(deserializedObject);
        } while (buffer.remaining() > 0);

        return objects;
    }

    /**
     * Does the opposite of {@link #deserializeFlatTlvObjects(byte[])}: Creates a byte array containing the bytes of
     * all provided {@code tlv}s concatenated in order.
     *
     * @param tlv An array of {@link TlvObject} instances which will be serialized into a byte array
     * @return A byte array containing the serialized {@code tlv}s or null if {@code tlv} was null or
     *         had length == 0.
     */
    @Nullable
    public static byte[] serializeFlatTlvObjects(TlvObject[] tlv) {
        if (tlv == null || tlv.length == 0) {
            return null;
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        for (TlvObject tlvObject : tlv) {
            byte[] objectBytes = tlvObject.serialize();
            // The catch exists only because OutputStream.write(byte[]) declares IOException. A
            // null element in the array throws NullPointerException before this point.
            try {
                outputStream.write(objectBytes);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        return outputStream.toByteArray();
    }

    /**
     * Returns the first top-level item in the {@code tlv} array which matches the provided {@code tagBytes}
     * itself or contains a nested item matching them.
     * If no such tlv object was found, null is returned.
     *
     * If you want to find the first primitive TLV instance of a tag call
     * {@link #findFirstPrimitiveItemInArray(byte[], TlvObject[])}.
     *
     * @param tagBytes The tag bytes to search for.
     * @param tlv An array of {@link TlvObject} instances which will be searched.
     * @return The first top-level {@link TlvObject} instance in {@code tlv} which matches or contains the
     *         provided {@code tagBytes}, or null if no such instance could be found.
     */
    @Nullable
    public static TlvObject findFirstItemInArray(final byte[] tagBytes, final TlvObject[] tlv) {
        if (tlv == null) {
            return null;
        }

        // Returns the top-level element, not the nested match. Example: a tag found in a child of
        // the second element returns that second element.
        for (final TlvObject tlvObject : tlv) {
            if (TagHierarchyHelper.doesMatch(tagBytes, tlvObject)) {
                return tlvObject;
            } else {
                if (!tlvObject.isPrimitive() && tlvObject.isConstructed()
                        && findFirstInternal(tagBytes, tlvObject) != null) {
                    return tlvObject;
                }
            }
        }

        return null;
    }

    @Nullable
    public static PrimitiveTlv findFirstPrimitiveItemInArray(final byte[] tagBytes, final List<TlvObject> tlv) {
        return findFirstPrimitiveItemInArray(tagBytes, tlv.toArray(new TlvObject[tlv.size()]));
    }

    /**
     * Tries to find the given {@code tagBytes} inside the given {@code tlv} TLV array parameter.
     * Returns the first Primitive TLV with a tag identical to {@code tagBytes} and does not go deeper into
     * the tlv structure than necessary. This means that if a constructed tlv is found which has the given
     * {@code tagBytes}, its children are discarded and null is returned. Only if no element with tag
     * {@code tagBytes} is found a deeper search takes place until one is found or it is determined null should
     * be returned.
     *
     * @param tagBytes The tag to search for.
     * @param tlv TlvArray to search in.
     * @return The first PrimitiveTlv instance with a tag identical to given {@code tagBytes} or null.
     */
    @Nullable
    public static PrimitiveTlv findFirstPrimitiveItemInArray(final byte[] tagBytes, final TlvObject[] tlv) {
        if (tlv == null) {
            return null;
        }

        for (final TlvObject tlvObject : tlv) {
            if (tlvObject.isPrimitive()) {
                if (TagHierarchyHelper.doesMatch(tagBytes, tlvObject)) {
                    return (PrimitiveTlv) tlvObject;
                }
            } else if (tlvObject.isConstructed()) {
                // A constructed item with the wanted tag ends the whole search with null, even if
                // a later element holds a primitive with that tag.
                if (TagHierarchyHelper.doesMatch(tagBytes, tlvObject)) {
                    return null;
                }

                // The nested search stops at the first match in depth-first order. If that match
                // is constructed, this element is given up and the loop moves on to the next
                // top-level item.
                TlvObject nestedSearchResult = findFirstInternal(tagBytes, tlvObject);
                if (nestedSearchResult != null && nestedSearchResult.isPrimitive()) {
                    return (PrimitiveTlv) nestedSearchResult;
                }
            }
        }

        return null;
    }

    @Nullable
    private static TlvObject findFirstInternal(final byte[] tagBytes, final TlvObject tlvObject) {
        if (tlvObject == null) {
            return null;
        }
        if (tagBytes == null) {
            return null;
        }

        if (TagHierarchyHelper.doesMatch(tagBytes, tlvObject)) {
            return tlvObject;
        }

        // Depth-first, with children in list order. The first match wins.
        if (tlvObject instanceof ConstructedTlv) {
            ConstructedTlv cTlv = (ConstructedTlv) tlvObject;
            for (TlvObject child : cTlv.getItems()) {
                TlvObject result = findFirstInternal(tagBytes, child);
                if (result != null) {
                    return result;
                }
            }
        }

        return null;
    }

    /**
     * Generates a human readable string from the {@code toString()} output of all provided primitive and
     * constructed tlv items.
     *
     * @param tlvs The {@link TlvObject} instances to be printed.
     * @return The generated string, {@code <null>} for null input or {@code <empty>} for an empty array.
     */
    @NotNull
    public static String prettyPrint(final TlvObject[] tlvs) {
        final StringBuilder sb = new StringBuilder();
        internalPrettyPrint(sb, tlvs);
        return sb.toString();
    }

    public static void internalPrettyPrint(StringBuilder sb, final TlvObject[] tlvs) {
        if (tlvs == null) {
            sb.append("<null>");
            return;
        }

        if (tlvs.length == 0) {
            sb.append("<empty>");
            return;
        }

        sb.append('{');
        // Separators are written per index, so an element that is neither primitive nor
        // constructed, such as null, leaves an empty slot between commas.
        for (int i = 0; i < tlvs.length; i++){
            final TlvObject tlvObject = tlvs[i];
            if (i > 0) {
                sb.append(", ");
            }
            if (tlvObject instanceof PrimitiveTlv) {
                sb.append(tlvObject.toString());
            }
            if (tlvObject instanceof ConstructedTlv) {
                sb.append(tlvObject.toString());
            }
        }
        sb.append('}');
    }

    /**
     * Also false for an empty value, so a present tag with length 0 counts as absent.
     */
    public static boolean isTlvNotNullAndContainsValue(final PrimitiveTlv primitiveTlv) {
        if (primitiveTlv == null) {
            return false;
        }

        if (primitiveTlv.getValue() == null) {
            return false;
        }

        if (primitiveTlv.getValue().length == 0) {
            return false;
        }

        return true;
    }

    /**
     * Strip all top-level tags with a specific class.
     *
     * @param source the source to strip the tags from
     * @param tagClass the tag class to strip
     * @return the sourceArray without the top-level tags of the given class
     */
    @NotNull
    private static TlvObject[] stripAllTagsWithClass(TlvObject[] source, byte tagClass) {
        ArrayList<TlvObject> topLevelTags = new ArrayList<>();

        for (TlvObject topLevelTag : source) {
            // Compares only the two class bits of the first tag byte. Nested items are not
            // inspected, so a private tag inside a kept constructed item stays.
            if (topLevelTag.getCla() != tagClass) {
                // This is a top level tag, retain it
                topLevelTags.add(topLevelTag);
            }
        }

        return topLevelTags.toArray(new TlvObject[0]);
    }

    /**
     * Strip all top-level tags with class private, retaining only the {@link #GLOBALLY_RETAINED_TAGS}.
     *
     * @param source the source to strip the private tags from
     * @return the sourceArray without the private tags
     */
    @NotNull
    public static TlvObject[] stripAllPrivateTags(TlvObject[] source) {
        // Even with no extra tags, GLOBALLY_RETAINED_TAGS are added back.
        List<byte[]> tagsToRetain = Collections.emptyList();
        return stripPrivateTagsAndRetainProvided(source, tagsToRetain);
    }

    /**
     * See {@link #stripAllPrivateTags}.
     * Convenient method working with {@link List} instead of arrays.
     *
     * @param source the source to strip the private tags from.
     * @return the sourceArray without the private tags.
     */
    @NotNull
    public static TlvObject[] stripAllPrivateTags(List<TlvObject> source) {
        return stripAllPrivateTags(source.toArray(new TlvObject[0]));
    }

    /**
     * Strip all top-level tags with class private. Afterwards, for each of the {@code retainTags} and the
     * {@link #GLOBALLY_RETAINED_TAGS}, the first top-level item of {@code source} matching or containing it is
     * appended to the result.
     *
     * @param source the source to strip the private tags from
     * @param retainTags additional tags to retain
     * @return the sourceArray without the private tags
     */
    @NotNull
    public static TlvObject[] stripPrivateTagsAndRetainProvided(TlvObject[] source, List<byte[]> retainTags) {
        TlvObject[] filtered = stripAllTagsWithClass(source, TlvObject.CLASS_BITS_PRIVATE);

        List<TlvObject> resultList = new ArrayList<>(Arrays.asList(filtered));

        // byte[] uses identity for equals and hashCode. Two arrays with the same content are
        // therefore both kept, and the iteration order, and with it the order of the appended
        // items, is unspecified.
        Set<byte[]> relevantRetainTags = new HashSet<>(retainTags);
        relevantRetainTags.addAll(GLOBALLY_RETAINED_TAGS);

        for (final byte[] tag : relevantRetainTags) {
            // This searches the unfiltered source, so the appended item may be private or may
            // already be in the result. A null retainTags throws NullPointerException when the set
            // is built.
            TlvObject notPrivateTlvObject = findFirstItemInArray(tag, source);
            if (notPrivateTlvObject != null) {
                resultList.add(notPrivateTlvObject);
            }
        }

        return resultList.toArray(new TlvObject[0]);
    }

    /**
     * Adds a {@link TlvObject} at the end of an array of tlvObjects and returns the newly created array.
     * @param source The tlvObjects to which we want to append the second parameter.
     * @param toAdd The TlvObject to add to the {@code source} array.
     * @return An array with the {@code toAdd} object added at the end.
     */
    @NotNull
    public static TlvObject[] getExtendedWithTlvObject(TlvObject[] source, TlvObject toAdd) {
        // source is not modified. toAdd may be null and is stored as given.
        final TlvObject[] result = new TlvObject[source.length + 1];
        // Copy source array to result array:
        System.arraycopy(source, 0, result, 0, source.length);
        // Append data to end of the array:
        result[result.length - 1] = toAdd;
        return result;
    }

}
