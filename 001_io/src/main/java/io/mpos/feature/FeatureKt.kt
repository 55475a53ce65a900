/*
 * Extension property that reads a feature's current state from its states without suspending.
 */
@file:JvmName("FeatureKt")

package io.mpos.feature

val <S, A> Feature<S, A>.currentState: S
    get() {
        return states.value
    }
