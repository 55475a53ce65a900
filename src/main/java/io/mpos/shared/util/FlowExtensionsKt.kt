/*
 * Flow operators that pass on an element only the first time it, or the key taken from it, is
 * seen. Each collection starts with its own empty set.
 */
@file:JvmName("FlowExtensionsKt")

package io.mpos.shared.util

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

fun <T> Flow<T>.distinct(): Flow<T> =
    flow {
        val past = mutableSetOf<T>()

        collect {
            if (past.add(it)) {
                emit(it)
            }
        }
    }

fun <T, P> Flow<T>.distinctBy(accessor: (T) -> P): Flow<T> =
    flow {
        val past = mutableSetOf<P>()

        collect {
            if (past.add(accessor(it))) {
                emit(it)
            }
        }
    }
