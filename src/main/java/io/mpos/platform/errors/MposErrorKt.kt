/*
 * Holds the global, reassignable builder that creates every MposError instance.
 */
@file:JvmName("MposErrorKt")

package io.mpos.platform.errors

var mposErrorBuilder: MposError.Builder = DefaultMposErrorBuilder()
