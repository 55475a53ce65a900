/*
 * Runtime-retained qualifier that separates Online bindings from their Offline counterparts.
 */
package io.mpos.shared.provider.di

import javax.inject.Qualifier

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class Online
