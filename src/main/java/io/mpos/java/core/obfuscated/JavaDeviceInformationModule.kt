/*
 * Makes the device-information module return a new JavaDeviceInformation on each call, for the
 * plain Java platform.
 */
package io.mpos.java.core.obfuscated

import io.mpos.java.shared.JavaDeviceInformation
import io.mpos.platform.DeviceInformation
import io.mpos.shared.provider.di.module.DeviceInformationModule

class JavaDeviceInformationModule : DeviceInformationModule() {

    override fun deviceInformation(): DeviceInformation = JavaDeviceInformation()
}
