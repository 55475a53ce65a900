/*
 * Decodes image bytes with ImageIO, redraws them at the size resizeDimensions from
 * AbstractImageHelper returns, and encodes the result as JPEG bytes. TAG goes to the base class
 * and names the log lines.
 */
package io.mpos.java.core.obfuscated

import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException
import io.mpos.logger.Log
import io.mpos.platform.AbstractImageHelper
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.helper.Profiler
import java.awt.Color
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/**
 * Compresses images with Java's ImageIO: the image is scaled down to the highest allowed dimension
 * and written as JPEG on a white background.
 */
class JavaImageHelper(profiler: Profiler) : AbstractImageHelper(TAG, profiler) {

    override fun internalCompressImage(image: ByteArray): ByteArray {
        // ImageIO.read returns null when no reader recognises the format; that becomes a
        // TRANSACTION_ACTION_ERROR instead of a NullPointerException.
        val original: BufferedImage = ImageIO.read(ByteArrayInputStream(image))
            ?: throw MposRuntimeException(DefaultMposError(ErrorType.TRANSACTION_ACTION_ERROR, UNREADABLE_IMAGE_ERROR))

        Log.d(TAG, RESIZING_START_LOG.format(original.width.toDouble(), original.height.toDouble()))
        val dimensions = resizeDimensions(original.width.toDouble(), original.height.toDouble())
        // toInt truncates, so a width of 799.6 becomes 799.
        val width = dimensions.width.toInt()
        val height = dimensions.height.toInt()
        // TYPE_INT_RGB has no alpha channel, as JPEG has none.
        val resized = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        val graphics = resized.createGraphics()
        try {
            graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR)
            // Transparent source pixels take the white background color.
            graphics.drawImage(original, 0, 0, width, height, Color.WHITE, null)
        } finally {
            // Releases the graphics context even when drawing throws.
            graphics.dispose()
        }
        Log.d(TAG, RESIZING_STOP_LOG.format(width, height))

        return ByteArrayOutputStream().use { output ->
            ImageIO.write(resized, "jpg", output)
            output.toByteArray()
        }
    }

    private companion object {
        const val TAG = "JavaImageHelper"
        const val UNREADABLE_IMAGE_ERROR = "The provided image could not be read"
    }
}
