package io.mpos.platform

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

/**
 * CoroutineScope adds its own Job, so cancelling mainScope cancels every coroutine launched from
 * it.
 */
class MainScopeProvider(
    val mainDispatcher: CoroutineDispatcher
) {
    /**
     * Scope bound to the main dispatcher passed to the constructor.
     */
    val mainScope: CoroutineScope = CoroutineScope(mainDispatcher)
}
