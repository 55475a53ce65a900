/*
 * Routes prompt localization through a replaceable global function that, until reassigned, returns
 * the prompt key and a not-configured notice.
 */
@file:JvmName("SdkLocaleKt")

package io.mpos.platform.string

var localizer: (SdkLocale, LocalizationPrompt, Array<String>) -> Array<String> =
        { _, prompt, _ -> arrayOf(prompt.key, "Localization not configured") }

fun SdkLocale.localizedPrompt(prompt: LocalizationPrompt, arguments: Array<String>): Array<String> {
    return localizer(this, prompt, arguments)
}
