package io.mpos.shared.accessories

/**
 * Provides basic information regarding the accessory: serial number,
 * OS version and software version.
 */
interface AccessoryDetails {
    var serialNumber: String
        get
        set

    var osVersion: String
        get
        set

    var softwareVersion: String
        get
        set

    interface Builder {
        /**
         * Every argument defaults to an empty string; `type` has no matching property on
         * AccessoryDetails.
         */
        fun build(serialNumber: String = "",
                  osVersion: String = "",
                  softwareVersion: String = "",
                  type: String = ""): AccessoryDetails
    }
}
