package io.mpos.shared.serialization

import io.mpos.transactions.DccOptions

/**
 * Serializes an EnumSet of [DccOptions] as a list of their names.
 */
object DccOptionsEnumSetSerializer : BaseEnumSetSerializer<DccOptions>(DccOptions.serializer(), DccOptions::class.java)
