package io.mpos.shared.accessories

/**
 * This object allows communicating configuration to the underlying transaction secure field views.
 * Provide all values in your screen density resolution.
 *
 * @param strokeColor the color of the border. Inform using hexadecimal format "#aarrggbb" or, if
 * alpha not required, "#rrggbb"
 * @param strokeWidth width of border to display on secure field view
 * @param cornerRadius respective corner radius (left and right sides)
 * @param paddingLeft respective padding size of bar left side
 * @param paddingRight respective padding size of bar right side
 * @param paddingTop respective padding size of bar top side
 * @param paddingBottom respective padding size of bar bottom side
 */
data class SecureFieldUiConfiguration(
        val strokeColor: String,
        val strokeWidth: Int,
        val cornerRadius: Int,
        val paddingLeft: Int,
        val paddingRight: Int,
        val paddingTop: Int,
        val paddingBottom: Int
)
