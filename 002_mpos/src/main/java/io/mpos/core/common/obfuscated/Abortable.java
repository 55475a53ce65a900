/*
 * Lets a caller request an abort and ask whether one is possible.
 */
package io.mpos.core.common.obfuscated;

public interface Abortable {

    boolean requestAbort();

    boolean canBeAborted();

}
