/*
 * Finishes a disconnect started by AlternativePaymentTransactionProcess. On completion it logs
 * success or the error, then releases the owner's resources in either case, so an accessory
 * disconnect failure still unregisters listeners and completes the process. Status changes during
 * the disconnect are ignored.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.logger.Log;
import io.mpos.transactionprovider.AccessoryDisconnectListener2;
import io.mpos.transactionprovider.AccessoryProcess;
import io.mpos.transactionprovider.AccessoryProcessDetails;

class DisconnectListener implements AccessoryDisconnectListener2 {

    final AlternativePaymentTransactionProcess owner;

    DisconnectListener(AlternativePaymentTransactionProcess owner) {
        this.owner = owner;
    }

    @Override
    public void onCompleted(AccessoryProcess process, Accessory accessory, AccessoryProcessDetails details) {
        if (details.getError() != null) {
            Log.i("BarcodeScannerTransactionProcess", "accessory disconnect failure: " + details.getError());
        } else {
            Log.i("BarcodeScannerTransactionProcess", "accessory disconnect success");
        }

        // This runs on both outcomes and is the only cleanup on the disconnect path.
        owner.releaseResources();
    }

    @Override
    public void onStatusChanged(AccessoryProcess process, Accessory accessory, AccessoryProcessDetails details) {
        // status changes during disconnect are ignored
    }
}
