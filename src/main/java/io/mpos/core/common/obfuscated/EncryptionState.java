/*
 * Records the progress of the key-injection step: whether it completed, and which encryption kinds
 * were found READY.
 */
package io.mpos.core.common.obfuscated;

import java.util.EnumSet;

public class EncryptionState {

    private boolean completed;

    /**
     * Null until setFlags is called; the given set is stored as it is.
     */
    private EnumSet<EncryptionFlag> flags;

    public enum EncryptionFlag {
        SRED,
        PIN,
        GENERIC
    }

    public boolean getCompleted() {

        return completed;
    }

    public void setCompleted(boolean completed) {

        this.completed = completed;
    }

    public EnumSet<EncryptionFlag> getFlags() {

        return flags;
    }

    public void setFlags(EnumSet<EncryptionFlag> flags) {

        this.flags = flags;
    }

}
