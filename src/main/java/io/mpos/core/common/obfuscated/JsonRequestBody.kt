/*
 * An OkHttp request body that encodes its payload as JSON straight into the sink's output stream
 * with the given Json instance. The content type is reported as given.
 */
package io.mpos.core.common.obfuscated

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToStream
import kotlinx.serialization.serializer

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.BufferedSink

internal class JsonRequestBody<out T : Any>(

    private val contentType: MediaType,

    private val payload: T,

    private val objectMapper: Json
) : RequestBody() {

    override fun contentType(): MediaType = contentType

    @OptIn(ExperimentalSerializationApi::class)
    override fun writeTo(sink: BufferedSink) {
        // The serializer comes from the payload's runtime class rather than T, so a subclass
        // encodes with its own serializer, and each writeTo call encodes again.
        objectMapper.encodeToStream(serializer(payload.javaClass), payload, sink.outputStream())
    }
}
