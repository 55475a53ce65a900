/*
 * Screen rectangle given by position and size. The init block throws PARAMETER_INVALID for values
 * outside range, so every instance has a positive size and a non-negative position.
 */
package io.mpos.accessories.components.interaction

import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException
import io.mpos.shared.errors.DefaultMposError

data class ScreenCoordinates(val x: Int, val y: Int, val width: Int, val height: Int) {
	init {
		// Size must be positive, so width 0 throws. Width is checked first, so it is the one
		// reported when several values are bad.
		if (width <= 0) {
			throw MposRuntimeException(DefaultMposError(ErrorType.PARAMETER_INVALID, "Width($width) has to be greater than 0"))
		}
		if (height <= 0) {
			throw MposRuntimeException(DefaultMposError(ErrorType.PARAMETER_INVALID, "Height($height) has to be greater than 0"))
		}

		// Position may be 0 but not negative: x=0 passes, x=-1 throws.
		if (x < 0) {
			throw MposRuntimeException(DefaultMposError(ErrorType.PARAMETER_INVALID, "X($x) has to be equal or greater than 0"))
		}
		if (y < 0) {
			throw MposRuntimeException(DefaultMposError(ErrorType.PARAMETER_INVALID, "Y($y) has to be equal or greater than 0"))
		}
	}
}
