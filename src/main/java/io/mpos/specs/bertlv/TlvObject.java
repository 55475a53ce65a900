package io.mpos.specs.bertlv;

import io.mpos.specs.helper.ByteHelper;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Abstract wrapper class for a BER-TLV object.
 */
public abstract class TlvObject {

    public static final byte CLASS_BITS_UNIVERSAL = 0;
    public static final byte CLASS_BITS_APPLICATION = 1;
    public static final byte CLASS_BITS_CONTEXT_SPECIFIC = 2;
    public static final byte CLASS_BITS_PRIVATE = 3;

    /**
     * First tag byte layout: bits 8-7 class, bit 6 constructed, bits 5-1 tag number. All five
     * number bits set (0x1F) means the number continues in following bytes, with bit 8 as the
     * continuation flag.
     */
    private static final byte MASK_TAG_CLA_BITS = (byte) 0xC0; // 1100 0000
    private static final byte MASK_TAG_TYPE_CONSTRUCTED = (byte) 0x20; // 0010 0000
    private static final byte MASK_TAG_NUMBER = (byte) 0x1F; // 0001 1111
    private static final byte MASK_TAG_NEXT = (byte) 0x80; // 1000 0000
    private static final byte MASK_TAG_NEXT_VAL = (byte) 0x7F; // 0111 1111
    private static final byte MASK_LEN_INDICATOR_GREATER_127 = (byte) 0x80; // 1000 0000
    private static final byte MASK_LEN_VALUE_LOWER_THAN_127 = (byte) 0x7F; // 0111 1111

    /**
     * The raw tag bytes of this object.
     */
    byte[] tagBytes = null;
    protected byte[] cacheSerialization = null;

    public abstract byte[] serialize();


    /* ---------------- Class Methods ---------------- */

    /**
     * Parses a TLV object from the provided byte array, starting at position 0 and reading the length as given by the
     * length tag. For more details see {@link #deserialize(ByteBuffer)}.
     *
     * If instead data follows the tlv or there might be more data items you should call {@link #deserialize(ByteBuffer)}
     * instead.
     *
     * @param raw A byte array containing one tlv object starting at position 0
     * @return A TlvObject instance parsed from the given raw byte array. The structure of the data will depend on the
     *         given raw tlv bytes.
     */
    public static TlvObject deserialize(final byte[] raw) {
        if (raw == null) {
            throw new IllegalArgumentException("The raw buffer must not be null.");
        }
        if (raw.length == 0) {
            throw new IllegalArgumentException("The raw buffer must have a length > 0.");
        }
        return TlvObject.deserialize(ByteBuffer.wrap(raw));
    }

    /**
     * Parses a TLV object from the provided {@code buffer}, starting at the current position and reading the length as given by the
     * length tag.
     *
     * Note that the {@code buffer}'s position will be forwarded to the next position not part of this TLV object.
     *
     * @param buffer A buffer containing at least one TLV object starting at the buffer's current position.
     * @return A TlvObject instance parsed from the given {@code buffer}'s current position, or null if no more
     *         TLV object is left in the buffer.
     */
    public static TlvObject deserialize(final ByteBuffer buffer) {
        if(!buffer.hasRemaining()) {
            return null;
        }
        byte firstTagByte = buffer.get();

        // Skip potential 0x00 filler bytes in the buffer.
        while(firstTagByte == (byte) 0x00 && buffer.hasRemaining()) {
            firstTagByte = buffer.get();
        }

        // A tag byte with nothing after it cannot carry a length, so it is treated as end of data,
        // not as an error.
        if(!buffer.hasRemaining()) {
            // No more TLV to be parsed in the buffer
            return null;
        }

        // The constructed flag 0x20 of the first byte decides the subclass. Example: 0x6F is
        // constructed, 0x9F is primitive.
        boolean isPrimitive = (firstTagByte & MASK_TAG_TYPE_CONSTRUCTED) == 0;
        byte[] tagBytes = parseTagBytes(firstTagByte, buffer);
        int len = parseLen(buffer);
        // Guards the subclasses, which read len bytes without further checks. A truncated tag or
        // length field instead raises BufferUnderflowException from ByteBuffer.get.
        if (len > buffer.remaining()) {
            throw new IllegalStateException("The parsed length of "  + len + " (= 0x" + ByteHelper.toHexString(len) +
                    ") is greater than the remaining buffer length of " + buffer.remaining() + ".");
        }

        if (isPrimitive) {
            return PrimitiveTlv.deserialize(tagBytes, len, buffer);
        } else {
            return ConstructedTlv.deserialize(tagBytes, len, buffer);
        }
    }


    /* ---------------- Deserialize Methods ---------------- */

    /**
     * Parses and returns the tag bytes from the given buffer starting at the byte marked by the given first tag byte.
     *
     * @param firstTagByte The tlv object's first tag byte.
     * @param buffer The buffer containing the bytes of the whole TLV object starting at its tag bytes. Note that the buffer's position MUST already be at the position after reading the first tag byte.
     * @return A byte array containing the tag bytes, starting with the byte given by the {@code firstTagByte}.
     */
    private static byte[] parseTagBytes(final byte firstTagByte, final ByteBuffer buffer) {
        boolean isShortFormOnly = (firstTagByte & MASK_TAG_NUMBER) != MASK_TAG_NUMBER;
        if (isShortFormOnly) {
            return new byte[] {firstTagByte};
        }

        // Positions are used as indices into buffer.array(), so the buffer must be array-backed
        // with array offset 0, as ByteBuffer.wrap gives. Example: 9F 02 ends at 0x02, whose bit 8
        // is clear, giving two tag bytes.
        int tagBytesStart = buffer.position() - 1;
        while (true) {
            byte nextTagByte = buffer.get();
            boolean isLastTagByte = (nextTagByte & MASK_TAG_NEXT) == 0;
            if (isLastTagByte) {
                break;
            }
        }

        int tagByteCount = buffer.position() - tagBytesStart;
        byte[] tagBytes = new byte[tagByteCount];
        System.arraycopy(buffer.array(), tagBytesStart, tagBytes, 0, tagByteCount);
        return tagBytes;
    }

    /**
     * Parses and returns the length from the given buffer starting at the buffer's current position.
     * The length can be given in short form (if the highest bit of the first length byte is not set) or in long form,
     * where the lower 7 bits of the first length byte indicate how many following bytes describe the actual length
     * (big-endian).
     *
     * @param buffer The buffer containing the bytes of the whole TLV object. Note that the buffer's position MUST already be at the position after reading the tag bytes, i.e. right before the length.
     * @return The length parsed from the buffer.
     */
    private static int parseLen(final ByteBuffer buffer) {
        byte firstLenByte = buffer.get();
        boolean isShortForm = (firstLenByte & MASK_LEN_INDICATOR_GREATER_127) == 0;
        if (isShortForm) {
            return firstLenByte & MASK_LEN_VALUE_LOWER_THAN_127;
        }

        // Long form. Example: 82 01 2C gives 0x012C = 300. A count of 0, from byte 0x80, gives
        // length 0.
        int lenBytesCount = (firstLenByte & MASK_LEN_VALUE_LOWER_THAN_127);

        // convert to int
        int len = 0;
        for (int i = 0; i < lenBytesCount; i++) {
            len = (len << 8) & 0xFFFFFF00;
            len |= buffer.get() & 0xFF;
        }
        // More than four length bytes shift earlier bytes out of the int. Only a result with the
        // sign bit set is rejected here; any other value is checked against the remaining bytes by
        // the caller.
        if (len < 0) {
            throw new IllegalStateException("The parsed length should never be smaller than 0: " + ByteHelper.toHexString(len));
        }
        return len;
    }

    /**
     * Returns the tag number from the given {@code tagClassAndNumberByte} which contains the CLA bits
     * in its highest two bits and the short-form tag number in its lowest five bits.
     *
     * If the short-form number bits are all set, the tag number is read in long form from the following bytes,
     * 7 bits per byte, where the highest bit indicates whether the next byte belongs to this tag.
     *
     * @param tagClassAndNumberByte The first tag byte of the TLV object.
     * @param buffer The buffer containing the bytes of the whole TLV object starting at its tag bytes. Note that the buffer's position MUST already be at the position after reading the {@code tagClassAndNumberByte} byte.
     * @return The tag number of the TLV object.
     */
    private static int parseTagNumber(final byte tagClassAndNumberByte, final ByteBuffer buffer) {
        boolean isShortFormOnly = (tagClassAndNumberByte & MASK_TAG_NUMBER) != MASK_TAG_NUMBER;
        if (isShortFormOnly) {
            return tagClassAndNumberByte & MASK_TAG_NUMBER;
        }

        // Example: 5F 81 01 gives (1 << 7) | 1 = 129. Only the number is returned; class and
        // constructed bits are dropped.
        int tagNumber = 0;
        while (true) {
            byte nextTagByte = buffer.get();
            tagNumber = (tagNumber << 7) & 0xFFFFFF80;
            tagNumber |= nextTagByte & MASK_TAG_NEXT_VAL;

            boolean isLastTagByte = (nextTagByte & MASK_TAG_NEXT) == 0;
            if (isLastTagByte) {
                break;
            }
        }

        return tagNumber;
    }



    /* ---------------- Serialize/Build Methods ---------------- */

    /**
     * Creates the TLV tag byte array (not including the data length) by computing the first byte from the {@code cla}
     * and the constructed flag. This method uses short form if the {@code tag} is lower than 0x1F. Otherwise the
     * significant bits of the {@code tag} are put into the following bytes, 7 bits per byte, setting the highest bit
     * of every byte except the last one to indicate that the next byte is part of this long-form number.
     *
     * @param cla The class of this tag.
     * @param tag The tag number of this tag.
     * @return a TLV tag byte array (only the {@link #tagBytes}, not the length!).
     */
    byte[] buildTagBytes(final byte cla, final int tag) {
        byte firstTagByte = 0b00000000;
        // cla is shifted into bits 8-7, and bits above its low two are masked away. Example: cla 3
        // gives 0xC0.
        firstTagByte |= cla << 6 & 0xFF & MASK_TAG_CLA_BITS;
        // The constructed bit comes from the runtime type. This works inside subclass constructors
        // because the object already has its final class.
        if (this.isConstructed()) {
            firstTagByte |= MASK_TAG_TYPE_CONSTRUCTED;
        }

        // Numbers from 0x1F up need long form, because 0x1F in the first byte is the long-form
        // marker. Example: tag 129 gives first byte | 0x1F, then 81 01.
        if (tag < 0x1F) {
            return new byte[] {(byte) (firstTagByte | (tag & MASK_TAG_NUMBER))};
        } else {
            firstTagByte |= MASK_TAG_NUMBER;

            int i = tag;
            byte[] tagNumberBytes = new byte[5];
            byte numberBytesLen = 0;
            // 7-bit groups are collected least significant first and reversed below, and five
            // slots cover all 32 bits. The mask after the shift drops sign-extended bits, so
            // negative tags still end the loop.
            while (i != 0) {
                tagNumberBytes[numberBytesLen] = (byte) (i & MASK_TAG_NEXT_VAL); // encode numberBytes
                i = (i >> 7) & 0x01FFFFFF; // shift out the encoded 7 bits
                numberBytesLen++;
            }

            byte[] tagBytes = new byte[numberBytesLen + 1];
            tagBytes[0] = firstTagByte;
            for (int j = 0; j < numberBytesLen; j++) {
                tagBytes[j + 1] = tagNumberBytes[numberBytesLen - j - 1]; // put tag number bytes into output array
                if (j < numberBytesLen - 1) {
                    // Sets the continuation bit on every byte but the last.
                    tagBytes[j+1] |= MASK_TAG_NEXT; // set 1 in continuation bit -> 0x80
                }
            }
            return tagBytes;
        }
    }

    /**
     * Short form up to 127; above that, 0x80 | byte count followed by the big-endian length.
     * Example: 200 gives 81 C8, and 300 gives 82 01 2C.
     */
    byte[] buildLenBytes(int lenValue) {
        /* short form, <= 0x7F */
        if (lenValue <= 0x7F) {
            return new byte[] {(byte) (lenValue & MASK_LEN_VALUE_LOWER_THAN_127)};
        }

        byte[] buf = new byte[4];
        int i = lenValue;
        int numberBytesLen = 0;
        while (i != 0) {
            buf[numberBytesLen] = (byte) (i & 0xFF);
            i = (i >> 8) & 0xFFFFFF;
            numberBytesLen++;
        }

        byte[] lenBytes = new byte[numberBytesLen + 1]; // array of number bytes, plus 1 byte for length indicator
        lenBytes[0] = (byte) (numberBytesLen & MASK_LEN_VALUE_LOWER_THAN_127);
        lenBytes[0] |= MASK_LEN_INDICATOR_GREATER_127;
        for (int j = 0; j < numberBytesLen; j++) {
            lenBytes[j + 1] = buf[numberBytesLen - j - 1];
        }

        return lenBytes;
    }

    protected abstract int getLen();




    /* ---------------- Information Methods ---------------- */

    public byte[] getTagBytes() {
        return this.tagBytes;
    }

    /**
     * Compares the full tag bytes, so class and constructed bits must also agree.
     */
    public boolean hasThisTag(byte[] compare) {
        if (compare == null) {
            throw new IllegalArgumentException("'compare' must not be null.");
        }
        return Arrays.equals(this.getTagBytes(), compare);
    }

    /**
     * Tries to guess the tag number of this TLV object by re-reading the tag byte array bytes skipping class bits.
     *
     * If the {@link #tagBytes} property is not a correct BER-TLV tag, this method will generate some output which might be correct
     * but is likely not to be. In such cases, note that at least {@link TlvObject#getCla()} and
     * {@link TlvObject#isConstructed()} are invalid too.
     *
     * @return The tag number of this TLV object.
     */
    public int getTag() {
        // tagBytes must be non-empty. For {0x9F, 0x02} this returns 2.
        ByteBuffer buffer = ByteBuffer.wrap(this.tagBytes);
        return parseTagNumber(buffer.get(), buffer);
    }

    /**
     * Returns the class bits of this TLV object.
     *
     * If the {@link #tagBytes} property is not a correct BER-TLV tag, this method will generate some output which might be correct
     * but is likely not to be.
     *
     * @return The class bits of this TLV object, as 0x00, 0x01, 0x02 or 0x03.
     */
    public byte getCla() {
        // The signed first byte is sign-extended before the shift, and & 3 keeps just the two
        // class bits. Example: 0xDF gives 3, 0x5F gives 1.
        return (byte) (((this.tagBytes[0] & MASK_TAG_CLA_BITS) >> 6) & 3);
    }

    /**
     * Decided by runtime type, not by the constructed bit in tagBytes, and the two can differ for
     * objects built from raw tag bytes.
     */
    public boolean isPrimitive() {
        return this instanceof PrimitiveTlv;
    }

    public boolean isConstructed() {
        return this instanceof ConstructedTlv;
    }

    public boolean hasCachedSerialization() { return this.cacheSerialization != null; }

    @Override
    public String toString() {
        return "TlvObject{" +
                "tagBytes=" + ByteHelper.toHexString(this.getTagBytes()) +
                (this.cacheSerialization == null ? "" : ", cacheSerialization=" + ByteHelper.toHexString(this.cacheSerialization)) +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TlvObject tlvObject = (TlvObject) o;

        if (!Arrays.equals(cacheSerialization, tlvObject.cacheSerialization)) {
            return false;
        }
        if (!Arrays.equals(tagBytes, tlvObject.tagBytes)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = tagBytes != null ? Arrays.hashCode(tagBytes) : 0;
        result = 31 * result + (cacheSerialization != null ? Arrays.hashCode(cacheSerialization) : 0);
        return result;
    }
}
