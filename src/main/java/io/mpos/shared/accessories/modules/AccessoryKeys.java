/*
 * Holds key material and related values for an accessory: an HSM public key, SRED and PIN groups
 * of key, IKSN and terminal-management key and signature, and a list of key files. It is a plain
 * mutable holder with no checks, and every field starts null until its setter is called.
 */
package io.mpos.shared.accessories.modules;

import java.util.List;

public class AccessoryKeys {
    private String mHsmPublicKey;
    /**
     * Byte arrays are stored and returned as the very references the caller passed or receives, so
     * changing an array afterwards changes what this object holds.
     */
    private byte[] mSredKey;
    private String mSredIksn;
    private byte[] mSredTerminalManagementKey;
    private byte[] mSredTerminalManagementSignature;
    private byte[] mPinKey;
    /**
     * Kept as a String, unlike the byte-array keys, with no format enforced.
     */
    private String mPinIksn;
    private byte[] mPinTerminalManagementKey;
    private byte[] mPinTerminalManagementSignature;
    /**
     * The list is kept by reference too, and setKeyFiles(null) leaves the getter returning null.
     */
    private List<AccessoryFile> mKeyFiles;

    public String getHsmPublicKey() {
        return mHsmPublicKey;
    }

    public void setHsmPublicKey(String hsmPublicKey) {
        this.mHsmPublicKey = hsmPublicKey;
    }

    public byte[] getSredKey() {
        return mSredKey;
    }

    public void setSredKey(byte[] sredKey) {
        this.mSredKey = sredKey;
    }

    public String getSredIksn() {
        return mSredIksn;
    }

    public void setSredIksn(String sredIksn) {
        this.mSredIksn = sredIksn;
    }

    public byte[] getSredTerminalManagementKey() {
        return mSredTerminalManagementKey;
    }

    public void setSredTerminalManagementKey(byte[] sredTerminalManagementKey) {
        this.mSredTerminalManagementKey = sredTerminalManagementKey;
    }

    public byte[] getSredTerminalManagementSignature() {
        return mSredTerminalManagementSignature;
    }

    public void setSredTerminalManagementSignature(byte[] sredTerminalManagementSignature) {
        this.mSredTerminalManagementSignature = sredTerminalManagementSignature;
    }

    public byte[] getPinKey() {
        return mPinKey;
    }

    public void setPinKey(byte[] pinKey) {
        this.mPinKey = pinKey;
    }

    public String getPinIksn() {
        return mPinIksn;
    }

    public void setPinIksn(String pinIksn) {
        this.mPinIksn = pinIksn;
    }

    public byte[] getPinTerminalManagementKey() {
        return mPinTerminalManagementKey;
    }

    public void setPinTerminalManagementKey(byte[] pinTerminalManagementKey) {
        this.mPinTerminalManagementKey = pinTerminalManagementKey;
    }

    public byte[] getPinTerminalManagementSignature() {
        return mPinTerminalManagementSignature;
    }

    public void setPinTerminalManagementSignature(byte[] pinTerminalManagementSignature) {
        this.mPinTerminalManagementSignature = pinTerminalManagementSignature;
    }

    public List<AccessoryFile> getKeyFiles() {
        return mKeyFiles;
    }

    public void setKeyFiles(List<AccessoryFile> keyFiles) {
        this.mKeyFiles = keyFiles;
    }
}
