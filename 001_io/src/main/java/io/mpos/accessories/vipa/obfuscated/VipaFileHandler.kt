/*
 * Shows an HTML file with the given parameters on the accessory and reports the screen's result
 * code to the ModuleResultListener. Two response types are accepted: a result-code response that
 * may carry an entered field value, and a solicited HTML result that carries only the code.
 */
package io.mpos.accessories.vipa.obfuscated

import io.mpos.accessories.vipa.AccessoryIo
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.shared.errors.DefaultMposError
import io.mpos.specs.bertlv.PrimitiveTlv
import io.mpos.specs.helper.ByteHelper
import io.mpos.specs.helper.EnDecodeHelper

/**
 * VIPA Flow:
 *
 * - display html file with the given parameters
 * - wait for result command
 *
 */
@Obfuscated
class VipaFileHandler(
  private val fileName: String,
  private val parameters: Map<String, String>,
  private val accessoryIo: AccessoryIo,
  private val listener: ModuleResultListener
) : VipaStepHandler {

  override fun execute() {
    accessoryIo.send(DisplayHtmlCommand2(fileName, parameters), true)
  }

  override fun onResponse(vipaResponse: VipaResponse, matchingVipaResponseDef: VipaCommand) {
    if (matchingVipaResponseDef is ResultCodeStep) {
      val responseTlv = vipaResponse.tlv
      val resultCode = ResultCodeStep.extractResultCode(responseTlv)
      val valueTag = VipaAccessoryHandler.findItemByTag(
        responseTlv,
        VipaHtmlFieldValue.TAG_BYTES
      )
      // When the response has no VipaHtmlFieldValue item, the value defaults to "0"; a found item
      // must be a PrimitiveTlv, or the cast throws.
      val value = if (valueTag == null) {
        "0"
      } else EnDecodeHelper.fromAscii((valueTag as PrimitiveTlv).value)
      listener.onResult(resultCode, value)
    } else if (matchingVipaResponseDef is SolicitedHtmlResultCommand) {
      val responseTlv = vipaResponse.tlv
      // No field value is passed for this response, so listeners must accept null.
      listener.onResult(ResultCodeStep.extractResultCode(responseTlv), null)
    }
  }

  /**
   * The two status bytes are hex-formatted and joined into the error message.
   */
  override fun onResponseError(vipaResponse: VipaResponse) {
    listener.onError(
      DefaultMposError(
        ErrorType.ACCESSORY_ERROR,
        "Vipa message SW: ${ByteHelper.toHexString(vipaResponse.sw1)}${ByteHelper.toHexString(vipaResponse.sw2)}"
      )
    )
  }

  override fun onError(error: MposError) {
    listener.onError(error)
  }

  override fun getExpectedResponses(): Collection<VipaCommand> {
    return listOf(ResultCodeStep(), SolicitedHtmlResultCommand())
  }

}
