/*
 * Accessory capability to check support for accessibility mode and turn it on or off.
 */
package io.mpos.accessories

interface AccessibilityModeFriendlyAccessory{
    fun isAccessibilityModeEnabled(): Boolean
    fun setAccessibilityModeEnabled(enable: Boolean): Boolean
    fun isAccessibilityModeSupported(): Boolean
}
