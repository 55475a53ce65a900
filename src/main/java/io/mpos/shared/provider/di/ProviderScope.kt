/*
 * Scope carried by DefaultProviderComponent; its scoped bindings exist once per component
 * instance.
 */
package io.mpos.shared.provider.di

import javax.inject.Scope

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class ProviderScope
