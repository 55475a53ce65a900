/*
 * Joins chained ISO 7816 block frames into one frame. A frame whose PCB has bit 0 set has its INF
 * bytes buffered, and process returns null. The first frame without that bit after buffered parts
 * adds its INF and yields a new frame with all the data and that frame's NAD and PCB. A frame
 * without the bit and with nothing buffered comes back unchanged. The buffer lives between calls,
 * so one instance must receive a message's frames in order.
 */
package io.mpos.shared.accessories.mpivipa;

import io.mpos.logger.Log;
import io.mpos.specs.iso7816.IsoBlockFrame;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MpiVipaChainedMessageReader {

  private static final String TAG = "MiuraChainedMessageReader";
  private ByteArrayOutputStream queuedData = new ByteArrayOutputStream();

  private boolean hasPreviousParts() {
    return queuedData.size() > 0;
  }

  private static final byte PCB_IS_CHAINED = 0x01;

  private void queueData(byte[] data) {
    try {
      queuedData.write(data);
    } catch (IOException e) {
      // Only logged; process still carries on afterwards as if the data had been queued.
      Log.e(TAG, "queueing iso data failed", e);
    }
  }

  public IsoBlockFrame process(IsoBlockFrame receivedIsoBlockFrame) {
    // The first two branches act the same way; whether parts are buffered matters only once a
    // frame without the chaining bit ends the chain.
    if ((receivedIsoBlockFrame.getPcb() & PCB_IS_CHAINED) == PCB_IS_CHAINED && !hasPreviousParts()) {
      queueData(receivedIsoBlockFrame.getInf());
      return null;
    } else if ((receivedIsoBlockFrame.getPcb() & PCB_IS_CHAINED) == PCB_IS_CHAINED && hasPreviousParts()) {
      queueData(receivedIsoBlockFrame.getInf());
      return null;
    } else if (!((receivedIsoBlockFrame.getPcb() & PCB_IS_CHAINED) == PCB_IS_CHAINED) && hasPreviousParts()) {
      queueData(receivedIsoBlockFrame.getInf());
      byte[] data = getQueueAndReset();
      // Example: a frame with PCB 0x01 and INF {01 02}, then one with PCB 0x00 and INF {03}, give
      // null and then a frame with PCB 0x00 and INF {01 02 03}.
      return IsoBlockFrame.createUnsafeIsoBlockFrame(receivedIsoBlockFrame.getNad(), receivedIsoBlockFrame.getPcb(), data);
    } else {
      return receivedIsoBlockFrame;
    }
  }

  private byte[] getQueueAndReset() {
    byte[] bytes = this.queuedData.toByteArray();
    this.queuedData.reset();
    return bytes;
  }
}
