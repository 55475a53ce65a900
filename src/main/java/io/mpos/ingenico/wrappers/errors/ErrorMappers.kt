package io.mpos.ingenico.wrappers.errors

import io.mpos.errors.MposError

/**
 * The error mappers the wrappers use.
 */
object ErrorMappers {
    val mposErrorMapper = MposErrorMapper

    fun map(error: io.mpos.platform.errors.MposError): MposError = mposErrorMapper.map(error)
}
