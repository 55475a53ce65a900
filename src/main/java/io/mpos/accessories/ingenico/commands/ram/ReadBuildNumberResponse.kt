/*
 * Holds the ASCII build number returned by ReadBuildNumberCommand.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.accessories.ingenico.commands.interfaces.Response

data class ReadBuildNumberResponse(val buildNumber: String) : Response
