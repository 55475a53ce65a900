/*
 * Abort contract: ask whether abort is possible, abort with a result listener, or stop because the
 * accessory disconnected.
 */
package io.mpos.core.common.obfuscated;

public interface Abortable2 {
    public boolean canBeAborted();

    public void abort(ResultListener listener);

    public void abortAsResultOfAccessoryDisconnect();
}
