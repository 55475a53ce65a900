/*
 * Holds process trackers and accessory modules through weak references in synchronized lists, so
 * listing them does not keep them alive, and any entry may read null once collected.
 */
package io.mpos.shared

import io.mpos.shared.transactionprovider.ProcessTracker
import io.mpos.transactionprovider.AccessoryModule
import java.lang.ref.WeakReference
import java.util.Collections
import kotlin.jvm.JvmField

class TransactionPlugin {
    @JvmField
    val transactionTrackers: List<WeakReference<ProcessTracker>> = Collections.synchronizedList(mutableListOf())

    @JvmField
    val transactionAccessoryModules: List<WeakReference<AccessoryModule>> =
        Collections.synchronizedList(mutableListOf())
}
