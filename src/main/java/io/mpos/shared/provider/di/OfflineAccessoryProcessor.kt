/*
 * Runtime-retained qualifier that marks the offline variant of accessory-processor bindings.
 */
package io.mpos.shared.provider.di

import javax.inject.Qualifier

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class OfflineAccessoryProcessor
