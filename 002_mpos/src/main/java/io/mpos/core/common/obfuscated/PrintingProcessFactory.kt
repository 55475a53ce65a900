package io.mpos.core.common.obfuscated

import io.mpos.transactionprovider.PrintingProcessListener

/**
 * Creates a printing process that reports to the given listener.
 */
interface PrintingProcessFactory {
    fun create(listener: PrintingProcessListener): DefaultPrintingProcess
}
