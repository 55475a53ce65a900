/*
 * Runs one display exchange with the terminal and provides static helpers that turn a standard
 * display type and its data into an HTML page name and a flat string parameter map. start sends
 * one command built from the two file names. The answer arrives through onCommandComplete,
 * onUnexpectedResponse or onError, and each of these makes one call on the result listener.
 * buildParameters fills the amount fields first, then either the card-presentation fields or the
 * image and description fields.
 */
package io.mpos.accessories.vipa.obfuscated

import io.mpos.accessories.vipa.AccessoryIo
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.shared.accessories.modules.DisplayHtmlData
import io.mpos.shared.accessories.modules.DisplayHtmlDataType.StandardType
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.transactions.AmountFormatInfo
import io.mpos.shared.transactions.CurrencyFormatSide
import io.mpos.shared.transactions.CurrencyWrapper
import io.mpos.shared.transactions.getFormatInfo
import io.mpos.transactions.Currency

import java.math.BigDecimal

open class DisplayHtmlOperation(private val vipaConnection: AccessoryIo,
                                private var sourceFileName: String?,
                                private val targetFileName: String,
                                private val resultListener: DisplayResultListener) : VipaStepHandler {

    override val commands: Collection<VipaCommand>
        get() = listOf(SolicitedEmptyCommand())

    override fun start() {
        vipaConnection.sendCommand(KeyValueCommand(sourceFileName, targetFileName))
    }

    /**
     * A matched response that reports failure is turned into an error by VipaErrorFactory, so the
     * listener gets the terminal's own reason.
     */
    override fun onCommandComplete(response: VipaResponse, command: VipaCommand) {
        if (response.isSuccessful) {
            resultListener.onSuccess(this)
        } else {
            resultListener.onFailure(this, VipaErrorFactory.fromResponse(response))
        }
    }

    /**
     * A response that matches no expected command counts as failure, with a message that names the
     * target file.
     */
    override fun onUnexpectedResponse(response: VipaResponse) {
        resultListener.onFailure(this, DefaultMposError(ErrorType.ACCESSORY_ERROR, String.format("Renaming file to '%s' failed.", targetFileName)))
    }

    override fun onError(error: MposError) {
        resultListener.onFailure(this, error)
    }

    companion object {

        @JvmStatic
        fun putCurrencyFields(map: MutableMap<String, String>, formatInfo: AmountFormatInfo): MutableMap<String, String> {
            map.put(when (formatInfo.currencyFormatSide) {
                CurrencyFormatSide.LEFT -> "currency_left"
                CurrencyFormatSide.RIGHT -> "currency_right"
            }, formatInfo.currencySymbol)
            map.put("currency_style",
                    when (formatInfo.currencySymbol.length > 1) {
                        true -> "long"
                        false -> "short"
                    }
            )
            return map
        }

        /**
         * If either the currency or the amount is null, the map is left untouched, so no amount or
         * currency keys are added.
         */
        private fun putAmountFields(map: MutableMap<String, String>, currency: Currency?, decimal: BigDecimal?): MutableMap<String, String> {
            if (decimal != null && currency != null) {
                val formatInfo = CurrencyWrapper(currency).getFormatInfo(decimal)
                map.put("amount", formatInfo.amount)
                putCurrencyFields(map, formatInfo)
            }
            return map
        }

        @JvmStatic
        fun createAmountParams(currency: Currency?, decimal: BigDecimal?): Map<String, String> {
            return putAmountFields(LinkedHashMap(), currency, decimal);
        }

        @JvmStatic
        fun getHtmlFileName(type: StandardType): String {
            return when (type) {
                is StandardType.Processing,
                is StandardType.ResultType.Approved,
                is StandardType.ResultType.Declined -> "payment_status.html"
                is StandardType.PresentCard -> "mapp/present_card.html"
                is StandardType.RemoveCard -> "remove_card.html"
            }
        }

        /**
         * Lowercases the pipe-separated list and keeps only the known tokens, in input order.
         * List.toString wraps them in brackets, so "Insert|Swipe" gives [{"key":"chip"},
         * {"key":"swipe"}] and empty input gives []. Tokens are not trimmed, so "insert | swipe"
         * matches nothing.
         */
        private fun toInputMethodsJson(inputMethods: String): String {
            return inputMethods.lowercase().split("|").mapNotNull {
                return@mapNotNull when (it) {
                    "insert" -> "{\"key\":\"chip\"}"
                    "present" -> "{\"key\":\"tap\"}"
                    "swipe" -> "{\"key\":\"swipe\"}"
                    else -> null
                }
            }.toString()
        }

        @JvmStatic
        fun buildParameters(type: StandardType, data: DisplayHtmlData): Map<String, String> {
            val map = mutableMapOf<String, String>()
            putAmountFields(map, type.currency, type.amount)

            if (type is StandardType.PresentCard) {
                map.put("ui_version", "v2")
                // When text is not null it is read by index, so it must hold at least three
                // entries: the third gives the input methods and the second gives the message.
                map.put("select_card_technology", toInputMethodsJson(data.text?.get(2) ?: ""))
                val mapData = data.text?.get(1) ?: "[]"
                // Newlines become spaces, e.g. "Tap\ncard" gives [{"text":"Tap card"}].
                val messagesJson = "[{\"text\":\"" + mapData.replace("\n", " ") + "\"}]"
                map.put("messages", messagesJson)
            } else {
                // The PresentCard branch is never reached here because the if above handles that
                // type; it only keeps the when exhaustive.
                val image = when (type) {
                    is StandardType.Processing -> "processing.gif"
                    is StandardType.ResultType.Approved -> "success-paused.gif"
                    is StandardType.ResultType.Declined -> "error-paused.gif"
                    is StandardType.RemoveCard -> "remove-card.gif"
                    is StandardType.PresentCard -> ""
                }
                map.put("image", image)

                // Keeps at most the first two entries, drops nulls and blanks, flattens inner
                // newlines and joins the rest with a newline. For example, ["Paid\nthanks", " "]
                // gives "Paid thanks", and a null list gives an empty string.
                val description: String = when (type) {
                    is StandardType.RemoveCard -> type.removeCardText.orEmpty().replace("\n", " ")
                    else -> data.text?.take(2)?.filterNotNull()?.filterNot { it.isBlank() }
                            ?.map { it.replace("\n", " ") }
                            ?.joinToString("\n")
                            .orEmpty()
                }
                map.put("description", description)
            }

            return map
        }
    }

}
