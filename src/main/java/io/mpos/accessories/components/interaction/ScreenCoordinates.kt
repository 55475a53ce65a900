/*
 * Describes a screen rectangle for secure input, with a positive size and a non-negative origin
 * checked at construction.
 */
package io.mpos.accessories.components.interaction

import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException

data class ScreenCoordinates(val x: Int, val y: Int, val width: Int, val height: Int) {
    /**
     * A rectangle at the origin such as (0, 0, 100, 40) passes. The checks run in order, so the
     * first one that fails sets the error message.
     */
    init {
        if (width <= 0) {
            throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "Width($width) has to be greater than 0")
        }
        if (height <= 0) {
            throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "Height($height) has to be greater than 0")
        }
        if (x < 0) {
            throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "X($x) has to be equal or greater than 0")
        }
        if (y < 0) {
            throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "Y($y) has to be equal or greater than 0")
        }
    }
}
