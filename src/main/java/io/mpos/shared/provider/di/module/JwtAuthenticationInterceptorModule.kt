package io.mpos.shared.provider.di.module

import dagger.Binds
import dagger.Module
import io.mpos.network.jwt.DefaultJwtTokenRepository
import io.mpos.network.jwt.JwtAuthenticationInterceptor
import io.mpos.network.jwt.JwtTokenRepository
import javax.inject.Named
import okhttp3.Interceptor

/**
 * Binds the JWT interceptor that HttpServiceWrapperModule puts into the OkHttp client, and the
 * token repository it and DefaultProvider share.
 */
@Module
interface JwtAuthenticationInterceptorModule {

    @Binds
    fun bindJwtTokenRepository(repository: DefaultJwtTokenRepository): JwtTokenRepository

    @Binds
    @Named("JwtAuthenticationInterceptor")
    fun bindJwtAuthenticationInterceptor(interceptor: JwtAuthenticationInterceptor): Interceptor
}
