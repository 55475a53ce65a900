/*
 * Dagger factory that builds PaymentTextDisplayerHelperCommon through its no-argument constructor,
 * with no dependencies to supply.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class PaymentTextDisplayerHelperCommonFactory implements Factory<PaymentTextDisplayerHelperCommon> {
  @Override
  public PaymentTextDisplayerHelperCommon get() {
    return createInstance();
  }

  public static PaymentTextDisplayerHelperCommonFactory create() {
    return Holder.INSTANCE;
  }

  public static PaymentTextDisplayerHelperCommon newInstance() {
    return new PaymentTextDisplayerHelperCommon();
  }

  public PaymentTextDisplayerHelperCommon createInstance() {
    return newInstance();
  }

  /**
   * The holder creates the single factory instance lazily on first use of create(). The factory
   * has no state, so all callers can share it.
   */
  private static final class Holder {
    private static final PaymentTextDisplayerHelperCommonFactory INSTANCE = new PaymentTextDisplayerHelperCommonFactory();
  }
}
