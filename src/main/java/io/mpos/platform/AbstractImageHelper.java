/*
 * Compresses image bytes and checks the result against a size limit, while subclasses do the
 * actual compression through internalCompressImage. compressImage logs and opens a profiler
 * measurement, rejects a null image, times the subclass call, and closes the measurement with both
 * sizes and the elapsed milliseconds. It then fails if the estimated base64 length of the output
 * is above 1.5 MiB. resizeDimensions lets subclasses scale the longer side down to 960 while
 * keeping the aspect ratio. Each failure path logs, ends the measurement with an error and throws
 * MposRuntimeException.
 */
package io.mpos.platform;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.logger.Log;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Profiler;

/**
 * Provides resizing and compression to images
 */
public abstract class AbstractImageHelper {

    private static final int HIGHEST_DIMENSION = 960;
    private static final String NO_IMAGE_ERROR = "The provided image is null";

    private static final String COMPRESSING_MESSAGE_LOG = "Compressing image";
    private static final String SUCCESSFUL_COMPRESSION_LOG_MESSAGE = "Compression finished: initial size %d B, final size %d B, compression time %d ms";

    /**
     * Base64 output is about 4/3 of its input; this factor sits slightly above that, and the
     * header length below is added on top.
     */
    private static final double BASE64_FACTOR = 1.37;
    private static final int BASE64_HEADER_LENGTH = 814;
    /**
     * 1,572,864 characters, so the largest compressed size that passes is about 1,147,482 bytes.
     */
    private static final int MAXIMUM_BASE64_LENGTH = 1536 * 1024;

    private static final String BASE64_TOO_BIG_ERROR = "The provided image is too big. Its base64 encoding is higher than 1.5 MB";

    protected static final String RESIZING_START_LOG = "Resizing BufferedImage from %f X %f started";
    protected static final String RESIZING_STOP_LOG = "Resizing BufferedImage to %d X %d successful";
    protected static final String ERROR_CLOSING_OUTPUTSTREAM = "Error closing output stream";

    /**
     * Used as the log tag for every Log call in this class.
     */
    private final String TAG;

    /**
     * Protected so subclasses can reach it; each compression opens an IMAGE_COMPRESSION
     * measurement on it.
     */
    protected final Profiler profiler;


    public AbstractImageHelper(String TAG, Profiler profiler) {
        this.TAG = TAG;
        this.profiler = profiler;
    }

    public byte[] compressImage(final byte[] image) {
        // Runs before the timing and the subclass call, so a null image throws before image.length
        // is read below.
        startCompression(image);
        long startCompressing = System.nanoTime();

        byte[] compressed = internalCompressImage(image);

        long stopCompressing = System.nanoTime();
        // Sizes are in bytes; the nanoTime readings are turned into milliseconds inside
        // stopCompression.
        stopCompression(image.length, compressed.length, startCompressing, stopCompressing);
        // The limit applies to the compressed output, not to the input image.
        failIfBase64ForImageSurpassesLimit(compressed.length);
        return compressed;
    }

    /**
     * Gets a non-null array and must return a non-null one, because compressImage reads the length
     * of the result.
     */
    protected abstract byte[] internalCompressImage(final byte[] image);

    /**
     * Only shrinks: if both sides are 960 or less, the input comes back unchanged. Example: 1920 x
     * 1080 has aspect 1.777…, so the width becomes 960 and the height (int)(960 / 1.777…) = 540;
     * 1000 x 2000 gives height 960 and width 480. A square image takes the else branch and becomes
     * 960 x 960. Casting to int truncates the fractional side.
     */
    protected ResizedDimensions resizeDimensions(double oldWidth, double oldHeight) {
        double aspectRatio = oldWidth / oldHeight;
        if (Math.max(oldWidth, oldHeight) > HIGHEST_DIMENSION) {
            int newWidth;
            int newHeight;
            if (oldWidth > oldHeight) {
                newWidth = HIGHEST_DIMENSION;
                newHeight = (int) (newWidth / aspectRatio);
            } else {
                newHeight = HIGHEST_DIMENSION;
                newWidth = (int) (newHeight * aspectRatio);
            }
            return new ResizedDimensions(newWidth, newHeight);
        } else {
            return new ResizedDimensions(oldWidth, oldHeight);
        }
    }

    /**
     * Inner, non-static class, so each instance is tied to a helper instance; it stores doubles
     * even when built from the truncated ints above.
     */
    public class ResizedDimensions {
        private double width;
        private double height;

        public ResizedDimensions(double width, double height) {
            this.width = width;
            this.height = height;
        }

        public double getWidth() {
            return width;
        }

        public double getHeight() {
            return height;
        }
    }

    private void failIfBase64ForImageSurpassesLimit(long compressedSize) {
        // Example: 1,000,000 compressed bytes give 814 + 1,370,000 = 1,370,814, which is under the
        // limit.
        double base64 = BASE64_HEADER_LENGTH + BASE64_FACTOR * compressedSize;
        if (base64 > MAXIMUM_BASE64_LENGTH) {
            logErrorAndFail(BASE64_TOO_BIG_ERROR);
        }
    }

    private void startCompression(final byte[] image) {
        Log.i(TAG, COMPRESSING_MESSAGE_LOG);
        profiler.beginMeasurement(Profiler.Category.IMAGE_COMPRESSION, COMPRESSING_MESSAGE_LOG);
        if (image == null) {
            logErrorAndFail(NO_IMAGE_ERROR);
        }
    }

    private void stopCompression(long originalSize, long compressedSize, double startCompressing, double stopCompressing) {
        // Dividing nanoseconds by 1,000,000 and casting truncates to whole milliseconds; 2,500,000
        // ns gives 2 ms.
        long compressionTime = (long) ((stopCompressing - startCompressing) / 1_000_000);
        profiler.endMeasurement(Profiler.Category.IMAGE_COMPRESSION, String.format(SUCCESSFUL_COMPRESSION_LOG_MESSAGE,
                originalSize, compressedSize, compressionTime));
        Log.i(TAG, String.format(SUCCESSFUL_COMPRESSION_LOG_MESSAGE, originalSize,
                compressedSize, compressionTime));
    }

    /**
     * Never returns normally: it always throws after logging and closing the measurement with an
     * error.
     */
    private byte[] logErrorAndFail(String invalidImageError) {
        Log.e(TAG, invalidImageError);
        profiler.endMeasurementWithError(Profiler.Category.IMAGE_COMPRESSION, invalidImageError);
        throw new MposRuntimeException(new DefaultMposError(ErrorType.TRANSACTION_ACTION_ERROR, invalidImageError));
    }
}
