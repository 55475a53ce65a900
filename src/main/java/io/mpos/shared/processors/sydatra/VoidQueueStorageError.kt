package io.mpos.shared.processors.sydatra

/**
 * The error of a failed void queue storage write; the cause is logged where it happens.
 */
object VoidQueueStorageError
