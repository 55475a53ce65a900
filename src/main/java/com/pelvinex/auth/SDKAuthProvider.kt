package com.pelvinex.auth

import io.mpos.network.jwt.DefaultJwtTokenRepository
import io.mpos.platform.DeviceInformation
import io.mpos.platform.SdkInformation
import java.text.DateFormat
import java.util.Locale
import okhttp3.OkHttpClient

/**
 * Entry point of the SDK's sign-in: one [AuthJwtBoundary] per provider, made by [createAuth].
 */
class SDKAuthProvider private constructor(val authJwtBoundary: AuthJwtBoundary) {

    companion object {
        /**
         * The device values go into the User-Agent of the login request; [httpClient] carries the
         * login and, with the token added, the backend calls.
         */
        fun createAuth(
            SDKVersion: String,
            DeviceID: String,
            OsName: String,
            OsVersion: String,
            DeviceName: String,
            Manufacturer: String,
            httpClient: OkHttpClient,
        ): SDKAuthProvider {
            val device = AuthDeviceInformation(SDKVersion, DeviceID, OsName, OsVersion, DeviceName, Manufacturer)
            return SDKAuthProvider(AuthJwtBoundary(DefaultJwtTokenRepository(device), httpClient))
        }
    }

    /**
     * The device as [createAuth] describes it. [OsName] is an OperatingSystem constant's name.
     * Values that createAuth is not given are not answered.
     */
    private class AuthDeviceInformation(
        private val sdkVersion: String,
        private val deviceId: String,
        private val osName: String,
        private val osVersion: String,
        private val deviceName: String,
        private val manufacturer: String,
    ) : DeviceInformation {
        override fun getDeviceIdentifier(): String = deviceId

        override fun getOperatingSystem(): DeviceInformation.OperatingSystem =
            DeviceInformation.OperatingSystem.valueOf(osName)

        override fun getManufacturer(): String = manufacturer

        override fun getDeviceName(): String = deviceName

        override fun getVersion(): String = osVersion

        override fun getLocale(): Locale = throw UnsupportedOperationException(NOT_GIVEN)

        override fun getISO8601DateFormat(): DateFormat = throw UnsupportedOperationException(NOT_GIVEN)

        override fun getSdkInformation(): SdkInformation = object : SdkInformation {
            override fun getVersion(): String = sdkVersion

            override fun getVersionNumber(): Int = throw UnsupportedOperationException(NOT_GIVEN)

            override fun getBuild(): String = throw UnsupportedOperationException(NOT_GIVEN)
        }
    }
}

private const val NOT_GIVEN = "Not given to SDKAuthProvider.createAuth"
