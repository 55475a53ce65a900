package io.mpos.core.common.obfuscated

import io.mpos.shared.helper.Profiler
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Network interceptor that records every backend call in the profiler under
 * [Profiler.Category.HTTP]: a measurement starts when the request goes out and ends with the
 * response code, or with the error when the call fails.
 */
class ProfilingInterceptor(private val profiler: Profiler) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val call = "${request.method} ${request.url.encodedPath}"
        profiler.beginMeasurement(Profiler.Category.HTTP, call)
        val response = try {
            chain.proceed(request)
        } catch (e: IOException) {
            profiler.endMeasurementWithError(Profiler.Category.HTTP, e.toString(), call)
            throw e
        }
        profiler.endMeasurement(Profiler.Category.HTTP, "$call answered ${response.code}")
        return response
    }
}
