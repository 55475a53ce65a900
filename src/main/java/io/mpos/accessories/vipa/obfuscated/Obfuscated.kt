package io.mpos.accessories.vipa.obfuscated

/**
 * Marks a class whose name was shortened in the shipped SDK. It has no effect at run time.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.CONSTRUCTOR)
annotation class Obfuscated
