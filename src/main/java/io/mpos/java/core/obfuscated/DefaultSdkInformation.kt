package io.mpos.java.core.obfuscated

import io.mpos.BuildInformation
import io.mpos.platform.SdkInformation

/**
 * The SDK's version and build, as recorded in its build information.
 */
class DefaultSdkInformation : SdkInformation {
    override fun getVersion(): String = BuildInformation.VERSION_NUMBER

    override fun getVersionNumber(): Int = BuildInformation.VERSION_CODE

    override fun getBuild(): String = BuildInformation.BUILD
}
