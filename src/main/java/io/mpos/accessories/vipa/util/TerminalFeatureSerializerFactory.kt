/*
 * Function object that builds a new TerminalFeatureSerializer on each invocation, for code that
 * takes a serializer provider.
 */
package io.mpos.accessories.vipa.util

import kotlinx.serialization.KSerializer

internal object TerminalFeatureSerializerFactory : () -> KSerializer<*> {
    override fun invoke(): KSerializer<*> {
        return TerminalFeatureSerializer()
    }
}
