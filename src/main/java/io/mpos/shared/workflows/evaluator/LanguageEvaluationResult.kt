/*
 * Holds the chosen prompt language; a null locale means none was chosen.
 */
package io.mpos.shared.workflows.evaluator

import java.util.Locale

data class LanguageEvaluationResult(val selectedLanguage: Locale?) {

    val isLanguageSelected: Boolean
        get() = selectedLanguage != null

}
