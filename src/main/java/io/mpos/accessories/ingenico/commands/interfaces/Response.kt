/*
 * Marker type that every command's parsed result must implement.
 */
package io.mpos.accessories.ingenico.commands.interfaces

interface Response
