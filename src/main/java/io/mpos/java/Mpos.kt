/*
 * Serves as the Java-facing entry point of the SDK: a singleton that builds one dependency
 * component on first use and sends every factory call through it. Creating a provider, a
 * transaction provider or an update runner first stores the merchant credentials in the component,
 * then builds provider options and a provider component that produces the result. A shared
 * provider slot, held by MposHelper, can be read, set, cleared or filled on demand. Login and
 * password-reset calls go to an account processor for the given mode, which passes its callbacks
 * on to the caller's listeners with the username added.
 */
package io.mpos.java

import com.pelvinex.logger.LogLevel
import io.mpos.BuildInformation
import io.mpos.accessories.parameters.AccessoryParameters
import io.mpos.accounts.listeners.LoginListener
import io.mpos.accounts.listeners.PasswordResetRequestListener
import io.mpos.errors.MposError
import io.mpos.externallogger.ExternalLogsUploader
import io.mpos.logger.JavaMposLogger
import io.mpos.logger.Logger
import io.mpos.logger.logInfo
import io.mpos.logger.live.crashreporter.SdkUncaughtExceptionHandler
import io.mpos.provider.Provider
import io.mpos.provider.ProviderMode
import io.mpos.provider.ProviderOptions
import io.mpos.provider.ProviderOptionsFactory
import io.mpos.shared.MposHelper
import io.mpos.shared.helper.AssetsHandler
import io.mpos.shared.helper.SdkBuildType
import io.mpos.shared.processors.listener.AccountProcessorLoginListener
import io.mpos.shared.processors.listener.AccountProcessorPasswordResetRequestListener
import io.mpos.shared.provider.di.component.saveMerchant
import io.mpos.shared.updatecheck.ExecutorConfig
import io.mpos.shared.updatecheck.PeriodicalUpdateRunner
import io.mpos.transactionprovider.TransactionProvider
import io.mpos.transactions.TransactionAction
import java.util.EnumSet

@SuppressWarnings("TooManyFunctions","DataClassContainsFunctions")
object Mpos {
    /**
     * Built once, when the object is first accessed; this initializer runs before the init block
     * below, so the component already exists when the assets handler is set up.
     */
    val sdkComponent = createJavaSdkComponentBuilder()
            .sdkBuildType(SdkBuildType(false))
            .build()

    /**
     * Runs once per class load: it connects asset loading to the component, installs a Java logger
     * at INFO level and registers the SDK's uncaught-exception handler.
     */
    init {
        AssetsHandler.init(sdkComponent.assetsLoader())
        Logger.logger = JavaMposLogger(LogLevel.INFO)
        SdkUncaughtExceptionHandler.register()
    }

    @JvmStatic
    val version: String
        get() = BuildInformation.VERSION_NUMBER

    @JvmStatic
    fun createProvider(options: ProviderOptions): Provider {
        sdkComponent.saveMerchant(options)
        // Throws IllegalArgumentException with this message when the mode is UNKNOWN; any other
        // mode goes on to build the provider.
        require(options.providerMode != ProviderMode.UNKNOWN) { "providerMode must not be UNKNOWN" }

        return sdkComponent.defaultProviderComponentBuilder()
                .providerOptions(options).build().createDefaultProvider()
    }

    @JvmStatic
    fun createTransactionProvider(providerMode: ProviderMode, merchantId: String, merchantSecret: String): TransactionProvider {
        sdkComponent.saveMerchant(merchantId, merchantSecret)

        return with(sdkComponent) {
            // EnumSet.allOf takes the whole enum, so these options allow every TransactionAction
            // constant.
            val options = MposHelper.getProviderOptionsFactory()
                    .createProviderOptions(providerMode, merchantId, merchantSecret, EnumSet.allOf(TransactionAction::class.java))

            defaultProviderComponentBuilder()
                    .providerOptions(options)
                    .build().createDefaultTransactionProvider()
        }
    }

    @JvmStatic
    fun createUpdateCheckRunner(accessoryParameters: List<AccessoryParameters>, providerMode: ProviderMode, merchantId: String, merchantSecret: String, period: Long, delay: Long): PeriodicalUpdateRunner {
        sdkComponent.saveMerchant(merchantId, merchantSecret)

        return with(sdkComponent) {
            val options = MposHelper.getProviderOptionsFactory()
                    .createProviderOptions(providerMode, merchantId, merchantSecret, EnumSet.allOf(TransactionAction::class.java))

            // Chains two component builds: the provider component yields a subcomponent that takes
            // the accessory list, period and delay as its executor config and then creates the
            // runner.
            defaultProviderComponentBuilder().providerOptions(options)
                    .build().periodicalUpdateRunnerComponent()
                    .executorConfig(ExecutorConfig(accessoryParameters, period, delay))
                    .build().createPeriodicalUpdateRunner()
        }
    }

    @JvmStatic
    val providerOptionsFactory: ProviderOptionsFactory
        get() = MposHelper.getProviderOptionsFactory()

    @JvmStatic
    fun getSharedProvider(): Provider? = MposHelper.getSharedProvider()

    @JvmStatic
    fun setSharedProvider(sharedProvider: Provider) = MposHelper.setSharedProvider(sharedProvider)

    @JvmStatic
    fun getOrCreateSharedProvider(options: ProviderOptions): Provider? {
        // Fills the shared slot on demand: if no provider is stored, one is created from the
        // options and stored; otherwise the stored one is returned and the options are ignored, so
        // a second call with different options still gets the first provider.
        var provider = getSharedProvider()
        if (provider == null) {
            provider = Mpos.createProvider(options)
            setSharedProvider(provider)

        } else {
            logInfo("MPOS", "Reusing old instance.")
        }
        return provider
    }

    @JvmStatic
    fun clearSharedProvider() = MposHelper.clearSharedProvider()

    /**
     * Creates an account processor for the mode and logs in; on success the listener receives the
     * username plus the returned merchant identifier and secret, and on failure it receives the
     * username and the error.
     */
    @JvmStatic
    fun loginWithApplication(providerMode: ProviderMode, applicationIdentifier: String, username: String,
                             password: String, listener: LoginListener) = sdkComponent
            .accountProcessor()
            .create(providerMode)
            .login(applicationIdentifier, username, password,
                    object : AccountProcessorLoginListener {
                        override fun success(merchantIdentifier: String, merchantSecret: String) =
                                listener.onLoginSuccessful(username, merchantIdentifier, merchantSecret)

                        override fun failure(error: MposError) =
                                listener.onLoginFailure(username, error)
                    })

    /**
     * Uses the same adapter pattern as login: the processor's bare success and failure callbacks
     * are passed to the listener with the username added.
     */
    @JvmStatic
    fun requestPasswordResetForApplication(providerMode: ProviderMode,
                                           applicationIdentifier: String,
                                           username: String,
                                           listener: PasswordResetRequestListener) = sdkComponent
            .accountProcessor()
            .create(providerMode)
            .requestPasswordReset(applicationIdentifier, username,
                    object : AccountProcessorPasswordResetRequestListener {
                        override fun success() = listener.onPasswordResetRequestSuccessful(username)

                        override fun failure(error: MposError) =
                                listener.onPasswordResetRequestFailure(username, error)
                    })

    @JvmStatic
    val logUploader: ExternalLogsUploader
        get() = sdkComponent.externalLogsUploader()
}
