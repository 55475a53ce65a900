/*
 * Reads and deletes the log on a VIPA payment accessory by starting steps on the shared handler
 * chain and reporting to the caller's log listeners. Both getLog and deleteLog start a
 * GetLogFileStep. On a read, the step's result string is used as a file name and passed to the
 * file request handler, and the downloaded bytes are decoded as ASCII text for the listener. On a
 * delete, the module removes the finished step from the chain and then reports success.
 * setLogLevel starts its own step, whose callback reports nothing back.
 */
package io.mpos.accessories.vipa.modules

import io.mpos.accessories.Accessory
import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.accessories.vipa.VipaPaymentAccessory
import io.mpos.accessories.vipa.AccessoryHandlerChain
import io.mpos.accessories.vipa.AccessoryIo
import io.mpos.accessories.vipa.obfuscated.AccessoryFileService
import io.mpos.accessories.vipa.obfuscated.FileRequestHandler
import io.mpos.accessories.vipa.obfuscated.GetLogFileStep
import io.mpos.accessories.vipa.obfuscated.SetLogLevelStep
import io.mpos.accessories.vipa.obfuscated.VipaLogConfig
import io.mpos.accessories.vipa.obfuscated.VipaStepHandler
import io.mpos.accessories.vipa.obfuscated.ResultCallback
import io.mpos.accessories.vipa.obfuscated.DisplayResultListener
import io.mpos.accessories.vipa.obfuscated.FileOperationCallback
import io.mpos.errors.MposError
import io.mpos.shared.accessories.modules.AbstractLogModule
import io.mpos.shared.accessories.modules.listener.LogDeleteListener
import io.mpos.shared.accessories.modules.listener.LogGetListener
import io.mpos.specs.helper.EnDecodeHelper

class VipaLogModule(
    accessory: PaymentAccessory?,
    private val handlerChain: AccessoryHandlerChain,
    private val vipaAccessoryIo: AccessoryIo
) : AbstractLogModule(accessory) {
    /**
     * Both helpers are built once per module from the constructor's AccessoryIo, and the
     * downloader shares this service and the module's handler chain.
     */
    private val vipaIo: AccessoryFileService = AccessoryFileService(vipaAccessoryIo)
    private val downloader: FileRequestHandler = FileRequestHandler(vipaIo, handlerChain)

    override fun getLog(listener: LogGetListener) {
        // Passing false selects the read path, while deleteLog passes true. GetLogCallback
        // receives the step's result and continues with the download, so getLog returns before any
        // log text arrives.
        val step: VipaStepHandler = GetLogFileStep(vipaAccessoryIo, false, GetLogCallback(this, listener))
        handlerChain.start(step)
    }

    override fun deleteLog(listener: LogDeleteListener) {
        // This is the same step as getLog with the flag set to true. DeleteLogCallback treats any
        // successful result as done and ignores the string itself.
        val step: VipaStepHandler = GetLogFileStep(vipaAccessoryIo, true, DeleteLogCallback(this, listener))
        handlerChain.start(step)
    }

    fun setLogLevel(logLevel: VipaLogConfig.VipaLogLevel?) {
        // A null level is passed to the step unchanged. Both LogLevelCallback handlers are empty,
        // so neither success nor error reaches the caller.
        val setLogLevelStep: VipaStepHandler = SetLogLevelStep(vipaAccessoryIo, logLevel, LogLevelCallback())
        handlerChain.start(setLogLevelStep)
    }

    /**
     * This is the second stage of getLog. The cast requires the module's accessory to be a
     * VipaPaymentAccessory, and any other type throws ClassCastException here. The fast-download
     * flag is passed to the downloader as is.
     */
    private fun downloadFile(filename: String, listener: LogGetListener) {
        downloader.requestFile(
            filename,
            (this.mAccessory as VipaPaymentAccessory).isFastFileDownloadAvailable,
            DownloadLogCallback(listener, this)
        )
    }

    /**
     * Bridges the step result to the download by treating the result string as the log file name.
     * On failure no download is requested, and the error goes straight to the caller's listener.
     */
    private class GetLogCallback internal constructor(
        private val logModule: VipaLogModule,
        private val userListener: LogGetListener
    ) : ResultCallback<String> {
        override fun onSuccess(chainHandler: VipaStepHandler, result: String) {
            logModule.downloadFile(result, userListener)
        }

        override fun onFailure(chainHandler: VipaStepHandler, error: MposError) {
            userListener.failure(logModule.mAccessory as Accessory, error)
        }
    }

    private class DownloadLogCallback internal constructor(
        private val userListener: LogGetListener,
        private val logModule: VipaLogModule
    ) : FileOperationCallback<ByteArray> {
        override fun onSuccess(result: ByteArray) {
            // The raw file bytes become the log text through ASCII decoding.
            val logContent: String = EnDecodeHelper.fromAscii(result)
            userListener.success(logModule.mAccessory as Accessory, logContent)
        }

        override fun onFailure(error: MposError) {
            userListener.failure(logModule.mAccessory as Accessory, error)
        }
    }

    private class DeleteLogCallback internal constructor(
        private val logModule: VipaLogModule,
        private val userListener: LogDeleteListener
    ) : ResultCallback<String> {
        override fun onSuccess(chainHandler: VipaStepHandler, result: String) {
            // The finished step is removed from the chain before the listener is notified. The
            // read path does not remove its step.
            logModule.handlerChain.remove(chainHandler)
            userListener.success(logModule.mAccessory as Accessory)
        }

        override fun onFailure(chainHandler: VipaStepHandler, error: MposError) {
            userListener.failure(logModule.mAccessory as Accessory, error)
        }
    }

    private class LogLevelCallback : DisplayResultListener {
        override fun onLogLevelSet(chainHandler: VipaStepHandler) {
        }

        override fun onLogLevelError(chainHandler: VipaStepHandler, error: MposError) {
        }
    }
}
