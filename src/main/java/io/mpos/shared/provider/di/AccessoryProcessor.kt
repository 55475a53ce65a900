/*
 * Runtime-retained Dagger qualifier that marks bindings tagged as AccessoryProcessor.
 */
package io.mpos.shared.provider.di

import javax.inject.Qualifier

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class AccessoryProcessor
