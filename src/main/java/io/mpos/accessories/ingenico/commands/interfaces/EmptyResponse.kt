/*
 * Singleton response for commands whose reply carries no data.
 */
package io.mpos.accessories.ingenico.commands.interfaces

object EmptyResponse
    : Response
