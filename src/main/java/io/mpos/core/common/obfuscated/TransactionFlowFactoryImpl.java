/*
 * Adapts TransactionFlowFactory to the AccessoryUpdateFactory interface. createUpdate passes the
 * ReceiptDetailsApplier to the delegate's get, and create wraps one adapter in an InstanceFactory
 * so every injection receives that same adapter.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;

import javax.inject.Provider;

@DaggerGenerated
public final class TransactionFlowFactoryImpl implements AccessoryUpdateFactory {
  private final TransactionFlowFactory delegate;

  TransactionFlowFactoryImpl(TransactionFlowFactory delegate) {
    this.delegate = delegate;
  }

  @Override
  public PaymentFullEmvRefundWorkflow createUpdate(ReceiptDetailsApplier receiptDetailsApplier) {
    return delegate.get(receiptDetailsApplier);
  }

  public static Provider<AccessoryUpdateFactory> create(TransactionFlowFactory delegate) {
    return InstanceFactory.create(new TransactionFlowFactoryImpl(delegate));
  }
}
