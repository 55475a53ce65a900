package io.mpos.specs.bertlv;

import io.mpos.specs.helper.ByteHelper;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Wrapper class for a primitive TLV object containing {@link TlvObject#tagBytes} and a {@link #value}.
 */
public class PrimitiveTlv extends TlvObject {

    protected byte[] value;

    /**
     * Create this object with the provided {@code cla}, {@code tag} and {@code value}.
     *
     * The {@code cla} and {@code tag} parameters are used to generate the {@link TlvObject#tagBytes} value.
     *
     * @param cla The class of this object's tag.
     * @param tag The tag number of this object.
     * @param value The value of this object.
     */
    public PrimitiveTlv(byte cla, int tag, byte[] value) {
        super();
        if (value == null) {
            throw new IllegalArgumentException("The value must not be null.");
        }
        // Only the upper bound is checked here. buildTagBytes keeps just the two low bits of cla.
        if (cla > TlvObject.CLASS_BITS_PRIVATE) {
            throw new IllegalArgumentException("CLA must be 0x00, 0x01, 0x02 or 0x03.");
        }
        this.tagBytes = super.buildTagBytes(cla, tag);
        // The array is kept by reference, not copied. Later changes to it show through getValue,
        // but a cached serialization keeps the old bytes.
        this.value = value;
    }

    /**
     * Allows to create this object with the provided {@code tagBytes} and {@code value}.
     *
     * @param tagBytes The bytes of this object's tag.
     * @param value The value of this object.
     */
    public PrimitiveTlv(byte[] tagBytes, byte[] value) {
        super();
        if (value == null) {
            throw new IllegalArgumentException("The value must not be null.");
        }
        if (tagBytes == null) {
            throw new IllegalArgumentException("The tagBytes must not be null.");
        }
        if (tagBytes.length < 1) {
            throw new IllegalArgumentException("The tagBytes must have length >= 1.");
        }
        this.tagBytes = tagBytes;
        this.value = value;
    }

    /**
     * Serializes this object into a byte array.
     *
     * @return A byte array containing the tag bytes, length bytes and {@link #value} of this object.
     */
    @Override
    public byte[] serialize() {
        // Nothing in this class clears the cache, so the first result is returned for the life of
        // the object.
        if (this.cacheSerialization != null) {
            return this.cacheSerialization;
        }

        // Example: a 2-byte value under tag {0x9F, 0x02} serializes as 9F 02 02 followed by the
        // two value bytes.
        byte[] lenBytes = super.buildLenBytes(this.value.length);
        ByteBuffer buffer = ByteBuffer.allocate(this.tagBytes.length + lenBytes.length + this.value.length);
        buffer.put(this.tagBytes);
        buffer.put(lenBytes);
        buffer.put(this.value);
        this.cacheSerialization = buffer.array();
        return this.cacheSerialization;
    }

    /**
     * The same as {@link #deserialize(byte[])} except that some parameters have already been parsed.
     *
     * @param tagBytes The {@link TlvObject#tagBytes} passed to this method by {@link #deserialize(ByteBuffer)}.
     * @param len The length passed to this object by {@link #deserialize(ByteBuffer)}.
     * @param buffer A buffer positioned at the start of this object's value. The buffer's position is advanced
     *               past the value. It is irrelevant if more data follows.
     * @return A {@link PrimitiveTlv} instance parsed from the buffer's current position.
     */
    static TlvObject deserialize(byte[] tagBytes, int len, ByteBuffer buffer) {
        // The caller has already checked len against the remaining bytes, so get reads exactly len
        // bytes. A zero length yields an empty value.
        byte[] value = new byte[len];
        buffer.get(value);
        return new PrimitiveTlv(tagBytes, value);
    }

    /**
     * @return the size of this object's {@link #value}.
     */
    @Override
    protected int getLen() {
        return this.value.length;
    }

    /**
     * @return a reference to this object's {@link #value}.
     */
    public byte[] getValue() {
        return this.value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        PrimitiveTlv that = (PrimitiveTlv) o;

        return Arrays.equals(value, that.value);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (value != null ? Arrays.hashCode(value) : 0);
        return result;
    }

    @Override
    public String toString() {
        // The value bytes appear only inside cacheSerialization, and only after serialize has run.
        return "PrimitiveTlv{" +
                "tagBytes=" + ByteHelper.toHexString(this.getTagBytes()) +
                (this.cacheSerialization == null ? "" : ", cacheSerialization=" + ByteHelper.toHexString(this.cacheSerialization)) +
                '}';
    }

}
