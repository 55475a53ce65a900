/*
 * Adds metadata to each log event before passing it to a delegate consumer. Constructor metadata,
 * then subject-bound collectors, then subject-free collectors write into a copy of the event's
 * metadata, so later writers win on key clashes. Subject-bound collectors hold their subject
 * weakly and drop out once it is collected. A throwing collector is reported to the delegate as a
 * separate ERROR event.
 */
package com.pelvinex.logger.metadata

import com.pelvinex.logger.EventConsumer
import com.pelvinex.logger.LogEvent
import com.pelvinex.logger.LogLevel
import java.lang.ref.WeakReference

class MetadataCollector(
    private val staticMetadata: Map<String, String>
) {
    private val dynamicCollectors: MutableList<DynamicMetadataCollector<*>> = mutableListOf()

    private val staticCollectors: MutableList<(MutableMap<String, String>) -> Unit> = mutableListOf()

    /**
     * Holds the subject only weakly, so registering does not keep it alive; the collector runs
     * with it on each event until it is collected.
     */
    fun <T> collect(subject: T, metadataCollector: (T, MutableMap<String, String>) -> Unit) {
        dynamicCollectors += DynamicMetadataCollector(WeakReference(subject), metadataCollector)
    }

    fun collect(collector: (MutableMap<String, String>) -> Unit) {
        staticCollectors += collector
    }

    fun attach(delegate: EventConsumer): EventConsumer = EventConsumer { event ->
        val mutableMetadata = event.metadata.toMutableMap()
        mutableMetadata.putAll(staticMetadata)
        // Iterates a snapshot because attachMetadata may remove a collector from this list
        // mid-loop.
        dynamicCollectors.toList().forEach {
            try {
                it.attachMetadata(mutableMetadata)
            } catch (e: Exception) {
                // A failing collector stops neither the remaining collectors nor delivery of the
                // original event.
                handleMetadataComputationException(delegate, e)
            }
        }
        staticCollectors.forEach {
            try {
                it.invoke(mutableMetadata)
            } catch (e: Exception) {
                handleMetadataComputationException(delegate, e)
            }
        }
        delegate.consume(event.copy(metadata = mutableMetadata))
    }

    inner class DynamicMetadataCollector<T>(
        private val subjectReference: WeakReference<T>,
        private val doAttachMetadata: (T, MutableMap<String, String>) -> Unit
    ) {
        fun attachMetadata(mutableMetadata: MutableMap<String, String>) {
            val subject: T? = subjectReference.get()
            // The subject has been garbage collected, so this collector is no longer needed
            if (subject == null) {
                dynamicCollectors -= this
                return
            }
            doAttachMetadata(subject, mutableMetadata)
        }
    }

    private fun handleMetadataComputationException(delegate: EventConsumer, e: Exception) {
        try {
            val event = LogEvent(
                message = "Failed to attach some metadata to log event due to exception",
                source = MetadataCollector::class.qualifiedName!!,
                logLevel = LogLevel.ERROR,
                metadata = buildMap<String, String> {
                    e::class.simpleName?.let { this["exceptionClass"] = it }
                    e.message?.let { this["exceptionMessage"] = it }
                    this["stacktrace"] = e.stackTraceToString()
                    Thread.currentThread().name?.let { this["threadName"] = it }
                }
            )
            delegate.consume(event)
        } catch(_: Exception) {
        }
    }
}
