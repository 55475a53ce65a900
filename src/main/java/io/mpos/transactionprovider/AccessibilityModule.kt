package io.mpos.transactionprovider

/**
 * Enabling lasts for one transaction only. disableAccessibilityMode leaves availability untouched,
 * so isAccessibilityModeAvailable can stay true while isEnabled is false. The enabled listener is
 * not called for changes made by enableAccessibilityModeForCurrentTransaction, so that path must
 * rely on the returned result.
 */
interface AccessibilityModule {
    /**
     Method returns activation state of the accessibility module.
     @return True if the accessibility module mode is currently activated, false if not
     */
    fun isEnabled(): Boolean

    /**
     Method returns information whether the accessibility mode is available, i.e. the module supports accessibility mode
     and the used accessory is currently connected.
     @return True if the accessibility mode is available, false if not
     */
    fun isAccessibilityModeAvailable(): Boolean

    /**
     Method to enable accessibility module for currently pending transaction. If the result is anything but
     [EnableAccessibilityModeResult].SUCCESS accessibility module will not be active.
     @return Result of the assisted mode enabling, enum of type [EnableAccessibilityModeResult]
     */
    fun enableAccessibilityModeForCurrentTransaction(): EnableAccessibilityModeResult

    /**
     Method disables the accessibility mode for the current pending transaction. It doesn't change the availability
     of the accessibility mode.
     */
    fun disableAccessibilityMode()

    /**
     Method used to set the [listener] which will be called when the accessibility module activation state changes (except
     during [enableAccessibilityModeForCurrentTransaction] method) or the connection status with the proper accessory
     changes.
     Returns Boolean param that indicates if accessibility mode is currently activated (true) or not (false).
     @param listener The listener to be registered
     */
    fun setIsEnabledListener(listener: (Boolean) -> Unit)

    /**
     * enum indicating the result of the enabling attempt of the accessibility module.
     */
    enum class EnableAccessibilityModeResult(val message: String) {
        // Only SUCCESS means the mode became active; every other value leaves it off. message is
        // readable text and is not meant for matching.
        SUCCESS("Success"),
        ERROR_ALREADY_ENABLED("Accessibility Module is already enabled."),
        ERROR_INVALID_STATE("Cannot enable accessibility mode at this state."),
        ERROR_INVALID_PLATFORM("This platform does not support Text to speech engine."),
        ERROR_INVALID_ACCESSORY("This accessory does not support Text to speech engine."),
        ERROR_ACCESSORY_NOT_CONNECTED("Cannot enable accessibility mode until accessory is connected."),
        ERROR_ACCESSORY_FAILED_TO_ENABLE("Cannot enable accessibility mode for this OS version. Minimum version is 7.1.2."),
    }
}
