/*
 * Supplies a shared coroutine scope named IngenicoCommon that runs on the Default dispatcher, and
 * a helper that forwards straight to runBlocking, blocking the calling thread until its block
 * returns.
 */
package io.mpos.accessories.ingenico

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.plus
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

var ingenicoScope = GlobalScope + CoroutineName("IngenicoCommon") + Dispatchers.Default

fun <T> runBlockingMpp(context: CoroutineContext = EmptyCoroutineContext, block: suspend CoroutineScope.() -> T): T =
        runBlocking(context, block)
