/*
 * Runtime-retained qualifier that separates MerchantSecret bindings from other bindings of the
 * same type.
 */
package io.mpos.shared.provider.di

import javax.inject.Qualifier

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class MerchantSecret
