/*
 * Turns the provider's callback-based accessory API into suspending calls. For connect, disconnect
 * and cancelConnect, the code registers a one-shot connection listener, starts the provider
 * operation, and suspends until a success or failure callback resumes the caller. Each of these
 * callbacks removes its listener first, and failures surface as
 * PrintingFeature.MposErrorException. The methods share state: connect sets the accessory handle
 * and printer component, disconnect and cancelConnect pass that handle back, and printReceipt
 * needs the printer component, so a successful connect must come first. Parameters, layouts and
 * connected accessories are looked up or stored by string id in the injected caches.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.accessories.components.AccessoryComponentType
import io.mpos.accessories.components.printer.PrinterAccessoryComponent
import io.mpos.accessories.components.printer.ReceiptPrintingListener
import io.mpos.accessories.parameters.AccessoryParameters
import io.mpos.cache.MemoryCache
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.provider.Provider
import io.mpos.shared.errors.DefaultMposError
import io.mpos.transactions.receipts.PrintLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class AccessoryManager (
    private var provider: Provider,
    private val accessoryParamsCache: MemoryCache<String, AccessoryParameters>,
    private val receiptLayoutCache: MemoryCache<String, PrintLayout>,
    private val accessoryCache: MemoryCache<String, Accessory>,
    private val scope: CoroutineScope
) : AccessoryCommands {

    /**
     * Handle returned by the last connectToAccessory call; disconnect and cancelConnect hand it
     * back to the provider, and a successful disconnect clears it.
     */
    private var accessory: Accessory? = null
    /**
     * Printer component of the connected accessory; printReceipt fails with
     * ACCESSORY_COMPONENT_NOT_FOUND while it is null.
     */
    private var printerComponent: PrinterAccessoryComponent? = null


    companion object
    override suspend fun connect(accessoryId: String) {
        // Connection parameters are read from the cache by id before the listener is registered.
        val accessoryParams = accessoryParamsCache.getSafe(accessoryId)
        return suspendCoroutine { cont ->
            val listener = object : AbstractAccessoryConnectionListener() {
                override fun onAccessoryConnectSuccess(accessory: Accessory) {
                    printerComponent =
                        accessory.getAccessoryComponent(AccessoryComponentType.PRINTER) as? PrinterAccessoryComponent

                    // An accessory without a printer component counts as a failed connect: it is
                    // not stored in accessoryCache and the caller gets
                    // ACCESSORY_COMPONENT_NOT_FOUND.
                    if (printerComponent != null) {
                        provider.removeAccessoryConnectionStateListener(this)
                        // The accessory is cached inside the scope coroutine, and the caller
                        // resumes only after it is stored, so code running after connect returns
                        // finds it in accessoryCache.
                        scope.launch {
                            accessoryCache.putSafe(accessoryId, accessory)
                            cont.resume(Unit)
                        }
                    } else {
                        provider.removeAccessoryConnectionStateListener(this)
                        cont.resumeWithException(PrintingFeature.MposErrorException(DefaultMposError(ErrorType.ACCESSORY_COMPONENT_NOT_FOUND)))
                    }
                }

                override fun onAccessoryConnectFailure(error: MposError) {
                    provider.removeAccessoryConnectionStateListener(this)
                    cont.resumeWithException(PrintingFeature.MposErrorException(error))
                }
            }

            // The listener is added before the provider call so that callbacks raised by that call
            // reach it.
            provider.addAccessoryConnectionStateListener(listener)
            accessory = provider.connectToAccessory(accessoryParams)
        }
    }

    override suspend fun  disconnect(accessoryId: String) {
        return suspendCoroutine { cont ->
            val listener = object : AbstractAccessoryConnectionListener() {
                override fun onAccessoryDisconnectSuccess(disconnectedAccessory: Accessory?) {
                    provider.removeAccessoryConnectionStateListener(this)
                    // The cache entry and both fields are cleared before resuming, so when
                    // disconnect returns, accessory and printerComponent are null.
                    scope.launch {
                        accessoryCache.removeSafe(accessoryId)
                        this@AccessoryManager.accessory = null
                        printerComponent = null
                        cont.resume(Unit)
                    }
                }

                override fun onAccessoryDisconnectFailure(
                    accessory: Accessory?,
                    error: MposError
                ) {
                    provider.removeAccessoryConnectionStateListener(this)
                    cont.resumeWithException(PrintingFeature.MposErrorException(error))
                }
            }

            provider.addAccessoryConnectionStateListener(listener)
            provider.disconnectFromAccessory(accessory)
        }
    }

    override suspend fun cancelConnect() {
        return suspendCoroutine { cont ->
            val listener = object : AbstractAccessoryConnectionListener() {
                override fun onAccessoryCancelConnectSuccess(accessory: Accessory?) {
                    provider.removeAccessoryConnectionStateListener(this)
                    cont.resume(Unit)
                }

                override fun onAccessoryCancelConnectFailure(
                    accessory: Accessory?,
                    error: MposError
                ) {
                    provider.removeAccessoryConnectionStateListener(this)
                    cont.resumeWithException(PrintingFeature.MposErrorException(error))
                }
            }

            provider.addAccessoryConnectionStateListener(listener)
            // Cancels the attempt identified by the handle that connect stored.
            provider.cancelConnectToAccessory(accessory)
        }
    }

    override suspend fun printReceipt(layoutId: String) {
        val layout = receiptLayoutCache.getSafe(layoutId)
        return suspendCoroutine { cont ->
            if (layout == null) {
                cont.resumeWithException(PrintingFeature.MposErrorException(DefaultMposError(ErrorType.ACCESSORY_COMPONENT_PRINTER_ERROR)))
            } else {
                // When printerComponent is null, the safe call yields null and the Elvis branch
                // fails the call with ACCESSORY_COMPONENT_NOT_FOUND; otherwise the listener
                // resumes the caller with the print result.
                printerComponent?.printReceipt(layout, object : ReceiptPrintingListener {
                    override fun success(layout: PrintLayout) {
                        cont.resume(Unit)
                    }

                    override fun failure(layout: PrintLayout, error: MposError) {
                        cont.resumeWithException(PrintingFeature.MposErrorException(error))
                    }
                }) ?: cont.resumeWithException(PrintingFeature.MposErrorException(DefaultMposError(ErrorType.ACCESSORY_COMPONENT_NOT_FOUND)))
            }
        }
    }
}
