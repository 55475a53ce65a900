/*
 * Only the name is fixed by the constructor; version, digests, contents and signature start as
 * null and are filled through setters afterwards. Equality and hashing use the name, version, both
 * digests and the signature bytes, but not the data.
 */
package io.mpos.shared.provider;

import io.mpos.shared.util.MultiBuffer;

import java.util.Arrays;
import java.util.Objects;

/**
 * One file that the whitelist requires on an accessory (software, configuration or firmware): its
 * name, version, digests, contents and signature.
 */
public class WhitelistAccessoryRequirement {

    private final String name;
    private String version;
    private String md5;
    private String sha256;
    private MultiBuffer data;
    /**
     * The setter keeps the array reference as given and the getter returns it, so changing its
     * bytes afterwards changes the results of equals and hashCode.
     */
    private byte[] signature;

    public WhitelistAccessoryRequirement(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(final String version) {
        this.version = version;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(final String md5) {
        this.md5 = md5;
    }

    public String getSha256() {
        return sha256;
    }

    public void setSha256(final String sha256) {
        this.sha256 = sha256;
    }

    public MultiBuffer getData() {
        return data;
    }

    public void setData(final MultiBuffer data) {
        this.data = data;
    }

    public byte[] getSignature() {
        return signature;
    }

    public void setSignature(final byte[] signature) {
        this.signature = signature;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // An instanceof check, so a subclass instance can equal a base instance.
        if (!(o instanceof WhitelistAccessoryRequirement)) return false;
        WhitelistAccessoryRequirement that = (WhitelistAccessoryRequirement) o;
        return Objects.equals(name, that.name) && Objects.equals(version, that.version)
                && Objects.equals(md5, that.md5) && Objects.equals(sha256, that.sha256)
                && Arrays.equals(signature, that.signature);
    }

    @Override
    public int hashCode() {
        // A null signature hashes to 0, so the result is then just 31 times the hash of the four
        // strings.
        return 31 * Objects.hash(name, version, md5, sha256) + Arrays.hashCode(signature);
    }
}
