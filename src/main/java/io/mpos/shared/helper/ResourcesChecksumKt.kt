/*
 * Publishes a fixed resources checksum string as a compile-time constant under the JVM class name
 * ResourcesChecksumKt.
 */
@file:JvmName("ResourcesChecksumKt")

package io.mpos.shared.helper

public const val RESOURCES_CHECKSUM: String = "2c3212e21f1f40fc2cace42be458aef30409aaa6b209decaaf9d0d00b400f25e"
