package io.mpos.shared.provider.di

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * Qualifier marking the offline transaction processor binding.
 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class OfflineTransactionProcessor
