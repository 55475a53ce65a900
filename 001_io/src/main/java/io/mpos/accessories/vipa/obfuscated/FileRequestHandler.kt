/*
 * Fetches a file from the accessory in two chained steps: a select step found by file name, then a
 * download step sized by the selected file. Each step is a VipaStepHandler built by the
 * AccessoryFileService and run by adding it to the shared AccessoryHandlerChain. Its
 * ResultCallback removes it from the chain on success and starts the next step. The downloadFile
 * flag picks between the service's download and downloadAlt steps, which are otherwise handled the
 * same way. Results reach the FileOperationCallback as onFailure with the step's error or
 * onSuccess with the downloaded bytes.
 */
package io.mpos.accessories.vipa.obfuscated

import io.mpos.accessories.vipa.AccessoryHandlerChain
import io.mpos.errors.MposError
import io.mpos.specs.helper.EnDecodeHelper

@Obfuscated
class FileRequestHandler(
    private val handlerFactory: AccessoryFileService,
    private val handlerChain: AccessoryHandlerChain
) {

  /**
   * Only queues the select step and returns; the listener is called later from the chain's
   * callbacks.
   */
  fun requestFile(fileName: String, downloadFile: Boolean, listener: FileOperationCallback<ByteArray>) {
    val callback =
        object : ResultCallback<VipaSelectFileHandler.SelectedFile> {

          override fun onError(
              chainHandler: VipaStepHandler,
              error: MposError
          ) {
            "file select error: $error".logDebug()
            // A select error ends the request here, and no download step is created.
            listener.onFailure(error)
          }

          override fun onSuccess(
              chainHandler: VipaStepHandler,
              data: VipaSelectFileHandler.SelectedFile
          ) {
            "file select success: $data".logDebug()
            // Removes the finished select step before the next step is queued.
            handlerChain.remove(chainHandler)
            if (downloadFile) {
              // this@FileRequestHandler passes the outer instance, since the companion functions
              // reach handlerFactory and handlerChain only through it.
              downloadSelectedFile(this@FileRequestHandler, chainHandler, data, listener)
            } else {
              downloadSelectedFileAlt(this@FileRequestHandler, chainHandler, data, listener)
            }
          }
        }
    val handler = handlerFactory.selectFile(fileName, callback)
    handlerChain.add(handler)
  }

  companion object {

    /**
     * Queues a download step sized by selectedFile.size; that size is the only data carried over
     * from the select step.
     */
    private fun downloadSelectedFile(
        requestHandler: FileRequestHandler,
        chainHandler: VipaStepHandler,
        selectedFile: VipaSelectFileHandler.SelectedFile,
        listener: FileOperationCallback<ByteArray>
    ) {
      val callback =
          object : ResultCallback<ByteArray> {

            override fun onError(
                chainHandler: VipaStepHandler,
                error: MposError
            ) {
              "download file error: $error".logDebug()
              listener.onFailure(error)
            }

            override fun onSuccess(
                chainHandler: VipaStepHandler,
                data: ByteArray
            ) {
              "download file success:${EnDecodeHelper.fromAscii(data)}".logDebug()
              requestHandler.handlerChain.remove(chainHandler)
              listener.onSuccess(data)
            }
          }
      val handler = requestHandler.handlerFactory.download(selectedFile.size, callback)
      requestHandler.handlerChain.add(handler)
      requestHandler.handlerChain.remove(chainHandler)
    }

    /**
     * Same as downloadSelectedFile except that the step comes from handlerFactory.downloadAlt;
     * requestFile uses it when downloadFile is false.
     */
    private fun downloadSelectedFileAlt(
        requestHandler: FileRequestHandler,
        chainHandler: VipaStepHandler,
        selectedFile: VipaSelectFileHandler.SelectedFile,
        listener: FileOperationCallback<ByteArray>
    ) {
      val callback =
          object : ResultCallback<ByteArray> {

            override fun onError(
                chainHandler: VipaStepHandler,
                error: MposError
            ) {
              "download file error: $error".logDebug()
              listener.onFailure(error)
            }

            override fun onSuccess(
                chainHandler: VipaStepHandler,
                data: ByteArray
            ) {
              "download file success:${EnDecodeHelper.fromAscii(data)}".logDebug()
              requestHandler.handlerChain.remove(chainHandler)
              listener.onSuccess(data)
            }
          }
      val handler = requestHandler.handlerFactory.downloadAlt(selectedFile.size, callback)
      requestHandler.handlerChain.add(handler)
      requestHandler.handlerChain.remove(chainHandler)
    }
  }
}
