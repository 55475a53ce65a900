package io.mpos.shared.accessories

/**
 * Capabilities of the accessory that the backend reports with a transaction: whether the SDK log
 * may be extracted from it. Unknown capabilities (offline, mock) count as false.
 */
class AdditionalAccessoryCapabilities(val sdkLogExtraction: Boolean)
