/*
 * Runtime-retained qualifier; PeriodicalUpdateRunnerComponent binds its ExecutorConfig under it.
 */
package io.mpos.shared.provider.di

import javax.inject.Qualifier

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class Initial
