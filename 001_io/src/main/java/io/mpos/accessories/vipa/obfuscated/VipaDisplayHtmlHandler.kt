/*
 * Shows an HTML screen on the accessory and reports success only after two confirmations have
 * arrived, in either order: the solicited empty response and the HTML display response. execute
 * chooses between the file-based DisplayHtmlCommand2 and the generic DisplayHtmlCommand.
 * onResponse sets the two flags, and checkCompleted calls the DisplayResultListener once both are
 * set. On accessories whose software version is below minSoftwareVersion, a key-pressed response
 * stands in for the HTML display response. Status-word errors and transport errors go straight to
 * the listener's onError.
 */
package io.mpos.accessories.vipa.obfuscated

import io.mpos.accessories.AccessoryType
import io.mpos.accessories.vipa.AccessoryIo
import io.mpos.accessories.vipa.util.VipaSoftwareVersion
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.errors.MposRuntimeException
import io.mpos.shared.accessories.modules.DisplayHtmlData
import io.mpos.shared.accessories.modules.DisplayHtmlDataType
import io.mpos.shared.errors.DefaultMposError
import io.mpos.specs.helper.ByteHelper

/**
 * VIPA Flow:
 * Send command with the screen to be shown
 * Wait for the same command to be returned as response
 */
@Obfuscated
internal class VipaDisplayHtmlHandler(
  private val displayHtmlData: DisplayHtmlData,
  private val type: AccessoryType,
  private val accessoryIo: AccessoryIo,
  private val standardDisplay: Boolean,
  private val listener: DisplayResultListener
) : VipaStepHandler {

  private var responseOk = false
  private var htmlOk = false
  /**
   * Computed once at construction from the connected accessory's reported software version.
   */
  private val legacySoftware: Boolean =
    VipaSoftwareVersion(accessoryIo.accessory.accessoryDetails.softwareVersion).isLowerThan(minSoftwareVersion)

  override fun execute() {
    // The file-based command is used only when three conditions hold: the HTML type's class is one
    // DisplayHtmlCommand2 supports, the accessory type matches the AccessoryType constant checked
    // here, and standardDisplay is true; any other case falls back to DisplayHtmlCommand.
    val command: ApduCommandSource =
      if (DisplayHtmlCommand2.getDisplayTypeClasses().contains(displayHtmlData.htmlType::class) &&
        (type == AccessoryType.VERIFONE_P400_VIPA && standardDisplay)
      ) {
        // A supported class that is not a StandardType makes execute throw MposRuntimeException
        // with ACCESSORY_ERROR, instead of reporting through the listener.
        val standardType = displayHtmlData.htmlType as? DisplayHtmlDataType.StandardType ?: throw MposRuntimeException(
          ErrorType.ACCESSORY_ERROR, "display type should be standard"
        )
        val fileName = DisplayHtmlOperation.getHtmlFileName(standardType)
        val parameters = DisplayHtmlOperation.buildParameters(standardType, displayHtmlData)

        DisplayHtmlCommand2(fileName = fileName, parameters = parameters)
      } else {
        DisplayHtmlCommand(displayHtmlData, type)
      }
    accessoryIo.send(command, true)
  }

  override fun onResponse(vipaResponse: VipaResponse, matchingVipaResponseDef: VipaCommand) {
    if (matchingVipaResponseDef is SolicitedEmptyCommand) {
      responseOk = true
      "Response message is empty, has responseOk:$responseOk hasResponseHtmlOK: $htmlOk".logDebug()
      checkCompleted()
    } else if (matchingVipaResponseDef is SolicitedHtmlDisplayCommand) {
      htmlOk = true
      "Received display html response, has responseOk:$responseOk hasResponseHtmlOK: $htmlOk".logDebug()
      checkCompleted()
    } else if (legacySoftware && matchingVipaResponseDef is KeyPressedResponseDef) {
      htmlOk = true
      "Received key pressed response, has responseOk:$responseOk hasResponseHtmlOK: $htmlOk".logDebug()
      checkCompleted()
    }
  }

  /**
   * The two status bytes are hex-formatted by ByteHelper and joined into the error message.
   */
  override fun onResponseError(vipaResponse: VipaResponse) {
    listener.onError(
      this,
      DefaultMposError(ErrorType.ACCESSORY_ERROR, "Vipa message SW: ${ByteHelper.toHexString(vipaResponse.sw1)}${ByteHelper.toHexString(vipaResponse.sw2)}")
    )
  }

  override fun onError(error: MposError) {
    listener.onError(this, error)
  }

  /**
   * Example: if the empty response comes first, responseOk is true and htmlOk is false, so nothing
   * is reported; the later HTML response sets htmlOk and triggers onSuccess.
   */
  private fun checkCompleted() {
    if (htmlOk && responseOk) {
      listener.onSuccess(this)
    }
  }

  override fun getExpectedResponses(): Collection<VipaCommand> {
    return listOf(SolicitedHtmlDisplayCommand(), KeyPressedResponseDef(), SolicitedEmptyCommand())
  }

  internal companion object {
    val minSoftwareVersion : VipaSoftwareVersion =  VipaSoftwareVersion("6.6.1.3")
  }
}
