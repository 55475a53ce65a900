@file:JvmName("MagstripeInformationKt")

package io.mpos.shared.transactions

/**
 * Builder used to create [MagstripeInformation] instances.
 */
var magstripeInformationBuilder: MagstripeInformation.Builder = DefaultMagstripeInformationBuilder()
