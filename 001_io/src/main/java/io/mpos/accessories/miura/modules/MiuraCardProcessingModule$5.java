/*
 * Adapts the generic success, cancel, bypass and failure callbacks of a PIN request handler to the
 * card processing PIN listener. Every callback first casts the sender to PinRequestHandler and
 * removes it from the Miura accessory's chain. It then reports to the listener with the module's
 * accessory and the transaction given at construction.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.PinEntryResult;
import io.mpos.accessories.miura.obfuscated.PinRequestHandler;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.CardProcessingRequestPINListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessCancelBypassFailureListener;
import io.mpos.shared.transactions.DefaultTransaction;

final class MiuraCardProcessingModule$5 implements GenericOperationSuccessCancelBypassFailureListener {
    private MiuraCardProcessingModule module;

    private CardProcessingRequestPINListener listener;

    private DefaultTransaction transaction;

    /**
     * Holds the module, listener and transaction for the whole PIN request; requestPIN creates one
     * instance per request.
     */
    MiuraCardProcessingModule$5(MiuraCardProcessingModule module, CardProcessingRequestPINListener listener, DefaultTransaction transaction) {
        super();
        this.module = module;
        this.listener = listener;
        this.transaction = transaction;
    }

    @Override  // io.mpos.shared.accessories.modules.listener.GenericOperationSuccessCancelBypassFailureListener
    public void onOperationBypass(Object sender) {
        // A sender that is not a PinRequestHandler fails with ClassCastException before the
        // listener is told anything.
        this.module.getPaymentAccessory().removeChainHandler(((PinRequestHandler)sender));
        this.listener.bypass(this.module.mAccessory, this.transaction);
    }

    @Override  // io.mpos.shared.accessories.modules.listener.GenericOperationSuccessCancelBypassFailureListener
    public void onOperationCancel(Object sender) {
        this.module.getPaymentAccessory().removeChainHandler(((PinRequestHandler)sender));
        this.listener.cancel(this.module.mAccessory, this.transaction);
    }

    @Override  // io.mpos.shared.accessories.modules.listener.GenericOperationSuccessCancelBypassFailureListener
    public void onOperationSuccess(Object sender, Object result) {
        PinRequestHandler handler = (PinRequestHandler)sender;
        // The result must be a PinEntryResult; its PIN block, key serial number, block format and
        // length are passed straight to the listener.
        PinEntryResult pinResult = (PinEntryResult)result;
        this.module.getPaymentAccessory().removeChainHandler(handler);
        this.listener.success(this.module.mAccessory, this.transaction, pinResult.getPinBlock(), pinResult.getKeySerialNumber(),
                pinResult.getPinBlockFormat(), pinResult.getPinLength());
    }

    @Override  // io.mpos.shared.accessories.modules.listener.GenericOperationSuccessCancelBypassFailureListener
    public void onOperationFailure(Object sender, MposError error) {
        this.module.getPaymentAccessory().removeChainHandler(((PinRequestHandler)sender));
        this.listener.failure(this.module.mAccessory, this.transaction, error);
    }
}
