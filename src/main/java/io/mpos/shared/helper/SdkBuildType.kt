/*
 * Data class holding one boolean debug flag, with equality and hashing based on that flag alone.
 */
package io.mpos.shared.helper

data class SdkBuildType(val isDebugBuild: Boolean)
