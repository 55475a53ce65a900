/*
 * Streams a payload as JSON into an OkHttp request sink and reports the given media type as its
 * content type.
 */
package io.mpos.core.common.obfuscated

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToStream
import kotlinx.serialization.serializer
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink

internal class JsonRequestBody<T : Any>(
        private val contentType: MediaType,
        private val payload: T,
        private val objectMapper: Json) : RequestBody() {
    override fun contentType(): MediaType = contentType

    override fun writeTo(sink: BufferedSink) {
        // The serializer is looked up from the payload's runtime class, so its concrete type must
        // be serializable.
        objectMapper.encodeToStream(serializer(payload::class.java), payload, sink.outputStream())
    }
}
