/*
 * Ends the card-present process once the reader disconnect completes: it logs whether the
 * disconnect reported an error and then calls finishProcess in either case, while status changes
 * during the disconnect are ignored.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.logger.Log;
import io.mpos.transactionprovider.AccessoryDisconnectListener2;
import io.mpos.transactionprovider.AccessoryProcess;
import io.mpos.transactionprovider.AccessoryProcessDetails;

/*package private*/  class AccessoryDisconnectHandler implements AccessoryDisconnectListener2 {

	/*package private*/  final CardPresentTransactionProcess transactionProcess;

	/*package private*/  AccessoryDisconnectHandler(CardPresentTransactionProcess parent) {
		this.transactionProcess = parent;
	}

	public void handleDisconnect(AccessoryProcessDetails status) {
		if(status.getError() != null){
			Log.i("CardPresentTransactionProcess", "accessory disconnect failure: " + status.getError());
		} else {
			Log.i("CardPresentTransactionProcess", "accessory disconnect success");
		}

		// finishProcess runs even after a failed disconnect, so the process still reports
		// completion.
		transactionProcess.finishProcess();
	}

	@Override
	public void onCompleted(AccessoryProcess accessoryProcess, Accessory accessory, AccessoryProcessDetails accessoryProcessDetails) {
		handleDisconnect(accessoryProcessDetails);
	}

	@Override
	public void onStatusChanged(AccessoryProcess accessoryProcess, Accessory accessory, AccessoryProcessDetails accessoryProcessDetails) {
	}
}
