/*
 * Shared coroutine scope whose launched work runs on Dispatchers.Default.
 */
@file:JvmName("AccessoryCommunicationPluginsKt")

package io.mpos.shared.accessories

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

val backgroundScope = CoroutineScope(Dispatchers.Default)
