/*
 * Drives a printer accessory through the Provider by turning listener callbacks into suspending
 * calls. Each operation registers a one-shot AccessoryConnectionStateAdapter, triggers a provider
 * action, and resumes or fails its coroutine when the matching callback arrives, removing the
 * listener first. abortProcess connects with the cached parameters and keeps the printer
 * component, cancelPrint prints the cached layout on that component, printLayout disconnects and
 * clears state, and resumeAll cancels a pending connect. connectedAccessory and printerComponent
 * carry state between these calls, so printing needs an earlier successful connect.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.accessories.components.AccessoryComponentType
import io.mpos.accessories.components.printer.PrinterAccessoryComponent
import io.mpos.accessories.components.printer.ReceiptPrintingListener
import io.mpos.accessories.parameters.AccessoryParameters
import io.mpos.cache.MemoryCache
import io.mpos.core.common.obfuscated.PrintingFeature2.PrintingException
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.provider.Provider
import io.mpos.shared.errors.DefaultMposError
import io.mpos.transactions.receipts.PrintLayout
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

internal class AccessoryConnector(
    private var provider: Provider,
    private val accessoryParamsMemCache: MemoryCache<String, AccessoryParameters>,
    private val receiptLayoutMemCache: MemoryCache<String, PrintLayout>,
    private val accessoryMemCache: MemoryCache<String, Accessory> ): PrintingOperations {
    /**
     * Set from connectToAccessory's return value before the connect result is known. printLayout
     * and resumeAll pass it to the provider, and only a disconnect success resets it to null.
     */
    private var connectedAccessory: Accessory? = null
    /**
     * Non-null only after a connect success whose accessory exposed a PrinterAccessoryComponent.
     * While it is null, cancelPrint fails with ACCESSORY_COMPONENT_NOT_FOUND.
     */
    private var printerComponent: PrinterAccessoryComponent? = null

    override suspend fun printLayout(processId: String) {
        suspendCoroutine<Unit> { continuation ->
            provider.addAccessoryConnectionStateListener(object : AccessoryConnectionStateAdapter() {



                override fun onAccessoryDisconnectSuccess(disconnectedAccessory: Accessory?) {
                    // Success drops the accessory cached under processId and clears both fields,
                    // so cancelPrint fails until another connect succeeds.
                    accessoryMemCache.remove(processId)
                    connectedAccessory = null
                    printerComponent = null
                    provider.removeAccessoryConnectionStateListener(this)
                    continuation.resume(Unit)
                }

                override fun onAccessoryDisconnectFailure(
                    accessory: Accessory?,
                    error: MposError
                ) {
                    provider.removeAccessoryConnectionStateListener(this)
                    // On failure both fields keep their values, and the caller receives the
                    // MposError wrapped in PrintingException.
                    continuation.resumeWithException(PrintingException(error))

                }
            })
            provider.disconnectFromAccessory(connectedAccessory)

        }

    }

    override suspend fun abortProcess(processId: String) {
        suspendCoroutine { continuation ->

            provider.addAccessoryConnectionStateListener(object : AccessoryConnectionStateAdapter() {

                override fun onAccessoryConnectSuccess(accessory: Accessory) {
                    val maybeComponent = accessory.getAccessoryComponent(AccessoryComponentType.PRINTER)
                    // A component of another type, or none at all, leaves printerComponent null.
                    // The connect then takes the failure branch even though the accessory did
                    // connect.
                    if (maybeComponent is PrinterAccessoryComponent) {
                        printerComponent = maybeComponent
                    } else {
                        printerComponent = null
                    }
                    if (printerComponent != null) {

                        // The listener is removed before resuming in both branches, so later
                        // callbacks never reach it and the continuation is resumed only once.
                        provider.removeAccessoryConnectionStateListener(this)
                        accessoryMemCache.put(processId, accessory)


                        continuation.resume(Unit)

                    } else {

                        provider.removeAccessoryConnectionStateListener(this)
                        continuation.resumeWithException(
                            PrintingException(
                                DefaultMposError(ErrorType.ACCESSORY_COMPONENT_NOT_FOUND)
                            )
                        )

                    }
                }

                override fun onAccessoryConnectFailure(error: MposError) {

                    provider.removeAccessoryConnectionStateListener(this)
                    continuation.resumeWithException(PrintingException(error))

                }


            })
            // The listener is registered before this call so that a callback fired during it is
            // not missed. connectedAccessory is set at once, while printerComponent waits for the
            // callback.
            connectedAccessory = provider.connectToAccessory(accessoryParamsMemCache.get(processId))

        }


    }

    override suspend fun resumeAll() {
      suspendCoroutine {  continuation->

          provider.addAccessoryConnectionStateListener(object : AccessoryConnectionStateAdapter() {
              override fun onAccessoryCancelConnectSuccess(accessory: Accessory?) {
                  provider.removeAccessoryConnectionStateListener(this)
                  continuation.resume(Unit)
              }

              override fun onAccessoryCancelConnectFailure(
                  accessory: Accessory?,
                  error: MposError
              ) {
                  provider.removeAccessoryConnectionStateListener(this)
                  continuation.resumeWithException(PrintingException(error))

              }

          })
            // Cancels the connect started for connectedAccessory and suspends until the cancel
            // success or failure callback.
            provider.cancelConnectToAccessory(connectedAccessory)


      }
    }

    override suspend fun cancelPrint(processId: String) {
        suspendCoroutine { continuation ->
            val receiptPrintingListener = ReceiptPrintListener(continuation)

            // Prints whatever receiptLayoutMemCache holds for processId, using the component from
            // an earlier connect, and suspends until ReceiptPrintListener reports the result.
            val receiptLayout = receiptLayoutMemCache.get(processId)
            val component = printerComponent
            if (component != null) {
                component.printReceipt(receiptLayout, receiptPrintingListener)
            } else {
                continuation.resumeWithException(
                    PrintingException(DefaultMposError(ErrorType.ACCESSORY_COMPONENT_NOT_FOUND))
                )
            }


        }

    }
    /**
     * Bridges the printer's result callbacks to one continuation: success resumes with Unit, and
     * failure throws PrintingException wrapping the printer error.
     */
    class ReceiptPrintListener(private  val continuation: Continuation<Unit>): ReceiptPrintingListener
    {
        override fun success(layout: PrintLayout) {
            continuation.resume(Unit)
        }

        override fun failure(layout: PrintLayout, error: MposError) {
            continuation.resumeWithException(PrintingException(error))
        }

    }
    companion object
}
