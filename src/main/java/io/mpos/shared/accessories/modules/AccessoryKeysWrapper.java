/*
 * Gives named string access to four fixed entries of a caller-supplied map. It reads and writes
 * that same map, so changes show up on both sides.
 */
package io.mpos.shared.accessories.modules;

import java.util.Map;

public class AccessoryKeysWrapper {
    private static final String KEY_PRODUCT_SIGNING = "key_product_signing";
    private static final String KEY_TERMINAL = "key_terminal";
    private static final String KEY_TEMPORARY_KEY_LOADING = "key_temporary_key_loading";
    private static final String KEY_IKSN = "key_iksn";
    /**
     * The map must not be null, or every getter and setter throws NullPointerException.
     */
    Map<String, Object> mData = null;

    public AccessoryKeysWrapper(Map<String, Object> mData) {
        this.mData = mData;
    }

    public String getProductSigning() {
        // String.valueOf turns a missing key or a null value into the text "null", never a Java
        // null.
        return String.valueOf(this.mData.get(KEY_PRODUCT_SIGNING));
    }

    public void setProductSigning(String productSigning) {
        this.mData.put(KEY_PRODUCT_SIGNING, productSigning);
    }

    public String getTerminal() {
        return String.valueOf(this.mData.get(KEY_TERMINAL));
    }

    public void setTerminal(String terminal) {
        this.mData.put(KEY_TERMINAL, terminal);
    }

    public String getTemporaryKeyLoading() {
        return String.valueOf(this.mData.get(KEY_TEMPORARY_KEY_LOADING));
    }

    public void setTemporaryKeyLoading(String temporaryKeyLoading) {
        this.mData.put(KEY_TEMPORARY_KEY_LOADING, temporaryKeyLoading);
    }

    public String getIksn() {
        // strip removes leading and trailing whitespace from the stored text; a missing entry
        // still reads as "null".
        return String.valueOf(this.mData.get(KEY_IKSN)).strip();
    }

    public void setIksn(String iksn) {
        this.mData.put(KEY_IKSN, iksn);
    }

    public Map<String, Object> getWrappedData() {
        return mData;
    }
}
