/*
 * Reports the build as a non-debug build; the flag is fixed at false.
 */
package io.mpos.java.internal;

public class MposTestingUtils {
    public static boolean isDebugBuild() {
        return false;
    }
}
