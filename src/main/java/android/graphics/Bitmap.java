/*
 * Provides the platform Bitmap type's compress signature and format enum off-device, without any
 * image support.
 */
package android.graphics;

import java.io.OutputStream;

/**
 * Stub placeholder for the Android Bitmap class
 */
public class Bitmap {
    public enum CompressFormat {JPEG,PNG,WEBP};

    /**
     * Nothing is ever written to the stream: every call throws, so signature bytes must reach the
     * caller by another method.
     */
    public boolean compress(CompressFormat format, int data, OutputStream stream) {
        throw new RuntimeException("This Bitmap class is a Stub for the Android implementation. " +
                "Please supply the signature as byte[] using the appropriate method");
    }
}
