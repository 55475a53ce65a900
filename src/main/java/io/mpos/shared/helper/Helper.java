package io.mpos.shared.helper;

import bolts.Task;

import com.pelvinex.utils.Base64;

import io.mpos.logger.Log;

import java.io.UnsupportedEncodingException;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Class with some helper Methods to make tools/classes more manageable/reusable.
 *
 */
public class Helper {
    private final static String TAG = "Helper";

    private static boolean ENFORCE_SYNCHRONOUS_EXECUTION_ON_SAME_THREAD = false;

    private static ExecutorService mExecutor = Executors.newFixedThreadPool(5);

    public static String createRandomUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * 60 * 1000 = 60000 ms. The field is public and not final, so any caller can change it.
     */
    public static long MILLISECONDS_PER_MINUTE = 60 * 1000;

    public static <T> Future<T> runAsync(final Callable<T> callable) {
        // Runs on the bolts Task background executor, or on the calling thread if synchronous
        // execution is enforced. The returned Future is the only handle for the result or an exception.
        if (ENFORCE_SYNCHRONOUS_EXECUTION_ON_SAME_THREAD) {
            FutureTask<T> task = new FutureTask<T>(callable);
            task.run();
            return task;
        }
        return Task.BACKGROUND_EXECUTOR.submit(callable);
    }


    public static String decodeBase64(final String base64encoded) {
        // Null in, null out. Unlike decodeBase64AsBytes, an empty string is still passed to the
        // decoder.
        if (base64encoded == null) {
            return null;
        }
        byte[] decodedBytes = com.pelvinex.utils.Base64.decode(base64encoded, com.pelvinex.utils.Base64.DEFAULT);
        try {
            return new String(decodedBytes, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "wtf utf-8 isn't supported???");
            return null;
        }
    }

    public static byte[] decodeBase64AsBytes(final String base64encoded) {
        // Both null and empty input return null rather than an empty array.
        if (base64encoded == null || base64encoded.length() == 0) {
            return null;
        }
        return com.pelvinex.utils.Base64.decode(base64encoded, com.pelvinex.utils.Base64.DEFAULT);
    }


    public static String encodeBase64(final String src) {
        if (src == null) {
            return null;
        }
        String enc;
        try {
            // The text is turned into UTF-8 bytes before encoding.
            enc = com.pelvinex.utils.Base64.encodeToString(src.getBytes("utf-8"), com.pelvinex.utils.Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "wtf utf-8 isn't supported???");
            return null;
        }

        return enc;
    }

    public static String encodeBase64(final byte[] src) {
        if (src == null) {
            return null;
        }

        return com.pelvinex.utils.Base64.encodeToString(src, com.pelvinex.utils.Base64.DEFAULT);
    }

    public static String fillStringWithCharacter(final int size, final String character) {
        // size counts repetitions of the whole string. For example, (3, "ab") gives "ababab". A
        // negative size or a null string gives "".
        if (size < 0 || character == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder(size);
        for (int i = 0; i < size; i++) {
            sb.append(character);
        }
        return sb.toString();
    }


    /**
     * Methods check to see if the arrays size is equal to size, if less creates an array of that size and copies the source array, adding empty strings if needed.
     * if null generates an empty array of the template size.
     *
     * @param source string array
     * @param size   desired size
     * @return source if equal to size else a resized array with any slots not having values equal to ""
     * @throws RuntimeException if the source is greater than size
     */
    public static String[] ensureStringArrayWithSize(final String[] source, final int size) {

        String[] t;
        // A null source with a negative size throws NegativeArraySizeException.
        if (null == source) {
            t = new String[size];
            for (int i = 0; i < size; i++) {
                t[i] = "";
            }
            return t;
        } else if (source.length > size) {
            throw new RuntimeException("The array size is greater than the required size." +
                    "required:" + size + "given:" + source.length);
        } else if (source.length == size) {
            // The same array instance is returned, not a copy, so writes by the caller change the
            // source.
            return source;
        } else {
            t = new String[size];
            int length = source.length;

            // Pads with "". For example, {"a"} with size 3 gives {"a", "", ""}.
            for (int i = 0; i < size; i++) {
                if (i < length) {
                    t[i] = source[i];
                } else {
                    t[i] = "";
                }
            }

            return t;
        }
    }

    /**
     * Sets the flag for enforcing synchronous execution on the same thread.
     *
     * @param value to set the flag to
     */
    public static void setEnforceSynchronousExecutionOnSameThread(boolean value) {
        ENFORCE_SYNCHRONOUS_EXECUTION_ON_SAME_THREAD = value;
    }

    public static <T> boolean isInEnum(T objectToCheck, T... items) {
        for (T item : items) {
            // Compares by reference, which suits enum constants. Equal but distinct objects do not
            // match, and null matches a null item.
            if (objectToCheck == item) {
                return true;
            }
        }

        return false;
    }
}
