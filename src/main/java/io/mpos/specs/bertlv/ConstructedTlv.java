package io.mpos.specs.bertlv;

import io.mpos.specs.helper.ByteHelper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Wrapper class for a constructed BER-TLV object that can hold
 * other {@link TlvObject}s as {@link #items}.
 */
public class ConstructedTlv extends TlvObject {

    protected ArrayList<TlvObject> items;

    /**
     * Initializes this object with an empty {@link #items} property.
     */
    public ConstructedTlv() {
        this.items = new ArrayList<>();
    }

    /**
     * Create this object with the provided {@code tagBytes}.
     * {@link #items} is initialized as empty.
     *
     * @param tagBytes The tag bytes containing this object's tag.
     */
    public ConstructedTlv(byte[] tagBytes) {
        this.items = new ArrayList<>();
        if (tagBytes == null) {
            throw new IllegalArgumentException("The tagBytes must not be null.");
        }
        if (tagBytes.length < 1) {
            throw new IllegalArgumentException("The tagBytes must have length >= 1.");
        }
        this.tagBytes = tagBytes;
    }

    /**
     * Create this object with the provided {@code cla} and {@code tag}.
     * {@link #items} is initialized as empty.
     *
     * The {@code cla} and {@code tag} parameters are used to generate the {@link #tagBytes} value.
     *
     * @param cla The class of this object's tag.
     * @param tag The tag number of this object.
     */
    public ConstructedTlv(final byte cla, final int tag) {
        this.items = new ArrayList<>();
        // Only the upper bound is checked here. buildTagBytes keeps just the two low bits of cla.
        if (cla > TlvObject.CLASS_BITS_PRIVATE) {
            throw new IllegalArgumentException("CLA must be 0x00, 0x01, 0x02 or 0x03.");
        }
        this.tagBytes = super.buildTagBytes(cla, tag);
    }

    /**
     * Serializes this object and all of its {@link #items}.
     *
     * @return A byte array containing the tag bytes, length bytes and tlv data of this object and all of its {@link #items}
     */
    @Override
    public byte[] serialize() {
        // The cache is cleared only by the add methods. Items changed through getItems() or inside
        // a child leave it in place.
        if (this.cacheSerialization != null) {
            return this.cacheSerialization;
        }

        // getLen serializes every child, which fills the children's own caches, so the loop below
        // reuses those bytes. The buffer is sized to exactly their sum. Example: children of 3 and
        // 4 bytes give 7 bytes of data, so with tag {0x70} and length {0x07} the result is 9
        // bytes.
        ByteBuffer itemBuffer = ByteBuffer.allocate(this.getLen());
        for (TlvObject tlvItem : this.items) {
            itemBuffer.put(tlvItem.serialize());
        }

        byte[] tlvData = itemBuffer.array();
        byte[] lenBytes = super.buildLenBytes(tlvData.length);
        ByteBuffer buffer = ByteBuffer.allocate(this.tagBytes.length + lenBytes.length + tlvData.length);
        buffer.put(this.tagBytes);
        buffer.put(lenBytes);
        buffer.put(tlvData);
        this.cacheSerialization = buffer.array();
        return this.cacheSerialization;
    }

    /**
     * The same as {@link #deserialize(byte[])} except that some parameters have already been parsed.
     *
     * @param tagBytes The {@link #tagBytes} passed to this method by {@link #deserialize(ByteBuffer)}.
     * @param len The length passed to this object by {@link #deserialize(ByteBuffer)}.
     * @param buffer A buffer positioned at the start of this object's TLV data. The buffer's position is advanced
     *               past the parsed data. It is irrelevant if more data follows.
     * @return A {@link ConstructedTlv} instance parsed from the buffer's current position.
     */
    static TlvObject deserialize(byte[] tagBytes, int len, ByteBuffer buffer) {
        ConstructedTlv cTlv = new ConstructedTlv(tagBytes);

        // Reads children until the declared length is used up, so a zero length yields no items. A
        // null child comes back only when the buffer runs out after filler bytes, and it is
        // skipped.
        int expectedEndPosition = buffer.position() + len;
        while (buffer.position() < expectedEndPosition) {
            TlvObject parsedItem = TlvObject.deserialize(buffer);
            if (parsedItem != null) {
                cTlv.addItem(parsedItem);
            }
        }

        return cTlv;
    }

    public void addItem(TlvObject tlvObject) {
        this.cacheSerialization = null;
        if (tlvObject != null) {
            this.items.add(tlvObject);
        }
    }

    public void addItems(TlvObject ... tlvObjects) {
        this.cacheSerialization = null;
        for (TlvObject item : tlvObjects) {
            if (item != null) {
                this.items.add(item);
            }
        }
    }

    /**
     * Unlike the other add methods, null entries of the collection are added as they are. A null
     * collection throws NullPointerException.
     */
    public void addItems(Collection<TlvObject> items) {
        this.cacheSerialization = null;
        this.items.addAll(items);
    }

    /**
     * Retrieves a shallow-copy of the {@link #items} list. The contained items are not copied, so changes to
     * them are visible in both lists.
     *
     * @return a shallow-clone of the {@link #items} list.
     */
    @Deprecated
    public ArrayList<TlvObject> getFlatCopyOfItems() {
        return (ArrayList<TlvObject>) this.items.clone();
    }

    /**
     * Returns the live list, not a copy. Additions made through it do not clear the cached
     * serialization.
     */
    public ArrayList<TlvObject> getItems() {
        return this.items;
    }

    /**
     * @return the length of this object's TLV data
     */
    @Override
    protected int getLen() {
        // Each child is serialized to measure it, so its full tag and length bytes are counted,
        // not only its data.
        int len = 0;

        for (TlvObject tlvItem : this.items) {
            len += tlvItem.serialize().length;
        }

        return len;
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

        ConstructedTlv that = (ConstructedTlv) o;

        return !(items != null ? !items.equals(that.items) : that.items != null);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (items != null ? items.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        String content = "none";
        if (this.items != null && this.items.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (TlvObject s : this.items) {
                if (s != null) {
                    sb.append(s.toString()).append(", ");
                }
            }
            content = sb.toString();
        }
        return "ConstructedTlv{" +
                "tagBytes=" + ByteHelper.toHexString(this.getTagBytes()) +
                (this.cacheSerialization == null ? "" : ", cacheSerialization=" + ByteHelper.toHexString(this.cacheSerialization)) +
                ", items=[" + content  + "\n]" +
                '}';
    }

}
