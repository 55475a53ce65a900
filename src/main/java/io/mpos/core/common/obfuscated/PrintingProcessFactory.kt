/*
 * Creates one printing process for each listener; PrintingFeature implements it.
 */
package io.mpos.core.common.obfuscated

import io.mpos.transactionprovider.PrintingProcessListener

internal interface PrintingProcessFactory {
    fun createPrintingProcess(listener: PrintingProcessListener): PrintingProcessImpl
}
