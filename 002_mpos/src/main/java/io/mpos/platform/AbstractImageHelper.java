/*
 * Compresses image bytes with a compression step that subclasses supply, and adds logging,
 * profiling and a size limit around it. compressImage opens an IMAGE_COMPRESSION profiler
 * measurement and rejects a null image. It then times internalCompressImage, closes the
 * measurement with the sizes and the duration, and throws if the estimated base64 length of the
 * result is above 1.5 MB. Each failure goes through logErrorAndFail, which logs, ends the
 * measurement with an error and throws MposRuntimeException. Subclasses also get resizeDimensions,
 * which fits a size into a 960-pixel bound, and shared log formats.
 */
package io.mpos.platform;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.logger.Log;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Profiler;

/**
 * Providers implementation of image compressing.
 *
 * Fails if the base64 encoding of the compressed image would be larger than 1.5 MB.
 */
public abstract class AbstractImageHelper {

    /**
     * Upper bound in pixels for the longer side in resizeDimensions; sizes whose longer side is at
     * or below it are returned unchanged.
     */
    private static final int HIGHEST_DIMENSION = 960;

    private static final String NO_IMAGE_ERROR = "The provided image is null";
    private static final String COMPRESSING_MESSAGE_LOG = "Compressing image";
    private static final String SUCCESSFUL_COMPRESSION_LOG_MESSAGE = "Compression finished: initial size %d B, final size %d B, compression time %d ms";

    // base64 encoding turns every 3 bytes into 4
    private static final double BASE64_FACTOR = 1.37;
    /**
     * Fixed count added to the scaled length in the size check, whatever the image size.
     */
    private static final int BASE64_HEADER_LENGTH = 814;
    /**
     * Integer arithmetic gives 1024 * 1024 * 3 / 2 = 1572864, the limit the estimate is compared
     * against.
     */
    private static final int MAXIMUM_BASE64_LENGTH = 1024 * 1024 * 3 / 2; /* 1.5 MB */
    private static final String BASE64_TOO_BIG_ERROR = "The provided image is too big. Its base64 encoding is higher than 1.5 MB";

    /**
     * The start format takes %f and needs doubles, while the stop format's %d needs integral
     * values; passing the wrong kind makes String.format throw IllegalFormatConversionException.
     */
    protected static final String RESIZING_START_LOG = "Resizing BufferedImage from %f X %f started";
    protected static final String RESIZING_STOP_LOG = "Resizing BufferedImage to %d X %d successful";

    protected static final String ERROR_CLOSING_OUTPUTSTREAM = "Error closing output stream";

    private final String TAG;

    /**
     * The same profiler begins and ends the IMAGE_COMPRESSION measurement, and it is also visible
     * to subclasses.
     */
    protected final Profiler profiler;

    /**
     * @param tag the tag used for logging.
     */
    public AbstractImageHelper(String tag, Profiler profiler) {
        this.TAG = tag;
        this.profiler = profiler;
    }

    public byte[] compressImage(byte[] image) {
        startCompression(image);

        // Only the difference between the two readings matters; stopCompression turns it into
        // milliseconds.
        double startCompression = System.nanoTime();
        byte[] compressedImage = internalCompressImage(image);
        double endCompression = System.nanoTime();

        stopCompression(image.length, compressedImage.length, startCompression, endCompression);

        // The limit is checked only after stopCompression has ended the measurement as finished,
        // so an oversized result is logged as completed before the exception is thrown.
        failIfBase64ForImageSurpassesLimit(compressedImage.length);

        return compressedImage;
    }

    /**
     * Subclass hook that does the actual compression. It is only reached with a non-null array,
     * and it must return non-null because compressImage reads its length.
     */
    protected abstract byte[] internalCompressImage(byte[] image);

    /**
     * Calculates the dimensions for the resized image. Takes into consideration that the width and height of the image will be modified accordingly so it preserves its original aspect ratio.
     */
    protected ResizedDimensions resizeDimensions(double dimension1, double dimension2) {

        // Ratio of the first to the second dimension, used to scale the shorter side. Example:
        // 1920 x 1080 gives a ratio of 1.777…, so the first side becomes 960 and the second
        // (int)(960 / 1.777…) = 540.
        double ratio = dimension1 / dimension2;
        double newDimension1, newDimension2;

        // Scaling happens only when the longer side exceeds 960; smaller sizes come back as given,
        // fractions included.
        if (Math.max(dimension1, dimension2) > HIGHEST_DIMENSION) {
            if (dimension1 > dimension2) {
                newDimension1 = HIGHEST_DIMENSION;
                newDimension2 = (int) (newDimension1 / ratio);
            } else {
                // This branch is also taken when both sides are equal, so 1000 x 1000 becomes 960
                // x 960. Portrait example: 1080 x 1920 has ratio 0.5625 and gives (int)(960 *
                // 0.5625) = 540 x 960.
                newDimension2 = HIGHEST_DIMENSION;
                newDimension1 = (int) (newDimension2 * ratio);
            }

            return new ResizedDimensions(newDimension1, newDimension2);
        }

        return new ResizedDimensions(dimension1, dimension2);
    }

    private void failIfBase64ForImageSurpassesLimit(long compressedImageLength) {
        // The estimate is length * 1.37 + 814. A length of 1147481 gives about 1572862.97 and
        // passes, while 1147482 gives about 1572864.34 and fails.
        boolean imageExceedsBase64MaximumSize = compressedImageLength * BASE64_FACTOR + BASE64_HEADER_LENGTH > MAXIMUM_BASE64_LENGTH;
        if (imageExceedsBase64MaximumSize) {
            logErrorAndFail(BASE64_TOO_BIG_ERROR);
        }
    }

    private void startCompression(byte[] image) {
        Log.i(TAG, COMPRESSING_MESSAGE_LOG);

        // The measurement begins before the null check so that logErrorAndFail has an open
        // measurement to end with an error.
        profiler.beginMeasurement(Profiler.Category.IMAGE_COMPRESSION, COMPRESSING_MESSAGE_LOG);

        if (image == null) {
            logErrorAndFail(NO_IMAGE_ERROR);
        }
    }

    private void stopCompression(long initialSize, long finalSize, double startCompression, double endCompression) {
        // For example, 2500000 ns becomes 2.5 ms here and is logged as 2, because the format
        // argument is cast to long.
        double compressionTime = (endCompression - startCompression) / 1000000; // nanoseconds to milliseconds

        profiler.endMeasurement(Profiler.Category.IMAGE_COMPRESSION, String.format(SUCCESSFUL_COMPRESSION_LOG_MESSAGE, initialSize, finalSize, (long) compressionTime));
        Log.i(TAG, String.format(SUCCESSFUL_COMPRESSION_LOG_MESSAGE, initialSize, finalSize, (long) compressionTime));
    }

    /**
     * Always throws, so it never actually returns. Callers depend on this to stop the flow; for
     * example, internalCompressImage is never called with a null image.
     */
    private byte[] logErrorAndFail(String invalidImageError) {
        Log.e(TAG, invalidImageError);

        profiler.endMeasurementWithError(Profiler.Category.IMAGE_COMPRESSION, invalidImageError);

        throw new MposRuntimeException(new DefaultMposError(ErrorType.TRANSACTION_ACTION_ERROR, invalidImageError));
    }

    /**
     * A non-static inner class, so instances need an enclosing helper. Width receives the first
     * dimension and height the second, so which side is which follows the argument order given to
     * resizeDimensions.
     */
    protected class ResizedDimensions {
        private double width;
        private double height;

        public ResizedDimensions(double width, double height) {
            this.width = width;
            this.height = height;
        }

        public double getWidth() {
            return this.width;
        }

        public double getHeight() {
            return this.height;
        }
    }
}
