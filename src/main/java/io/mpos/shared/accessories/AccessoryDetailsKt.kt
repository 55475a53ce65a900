/*
 * Exposes a replaceable top-level builder for accessory details, which Java reaches through
 * AccessoryDetailsKt.
 */
@file:JvmName("AccessoryDetailsKt")

package io.mpos.shared.accessories

var accessoryDetailsBuilder: AccessoryDetails.Builder = DefaultAccessoryDetailsBuilder()
