/*
 * Maximum wait timeout, the largest value that fits in two bytes.
 */
@file:JvmName("WaitForEventCommandKt")

package io.mpos.accessories.ingenico.commands.ram

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

internal val maxTimeout: Duration = 65535.milliseconds
