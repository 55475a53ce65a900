/*
 * Builds the PaymentFeature from a TransactionGateway and a PaymentGateway by passing both to
 * TransactionProviderModule.provideFeature$mpos_core. The two gateways are held as Providers and
 * resolved only inside get, so creating this factory does not create either gateway. The static
 * helper makes the module call and rejects a null result.
 */
package io.mpos.shared.provider.di.component;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.core.common.obfuscated.PaymentFeature;
import io.mpos.core.common.obfuscated.TransactionGateway;
import io.mpos.core.common.obfuscated.PaymentGateway;

import javax.inject.Provider;

@ScopeMetadata("io.mpos.shared.provider.di.ProviderScope")
@QualifierMetadata
@DaggerGenerated
public final class TransactionProviderModule_ProvideFeature$mpos_coreFactory implements Factory<PaymentFeature> {
  private final TransactionProviderModule module;

  /**
   * Resolved once per get call and never in the constructor.
   */
  private final Provider<TransactionGateway> serverGatewayProvider;

  private final Provider<PaymentGateway> terminalGatewayProvider;

  public TransactionProviderModule_ProvideFeature$mpos_coreFactory(TransactionProviderModule module,
      Provider<TransactionGateway> serverGatewayProvider,
      Provider<PaymentGateway> terminalGatewayProvider) {
    this.module = module;
    this.serverGatewayProvider = serverGatewayProvider;
    this.terminalGatewayProvider = terminalGatewayProvider;
  }

  @Override
  public PaymentFeature get() {
    // Java evaluates arguments left to right, so the server gateway is obtained before the
    // terminal gateway, each exactly once per call.
    return provideFeature$mpos_core(module, serverGatewayProvider.get(), terminalGatewayProvider.get());
  }

  public static TransactionProviderModule_ProvideFeature$mpos_coreFactory create(TransactionProviderModule module,
      Provider<TransactionGateway> serverGatewayProvider,
      Provider<PaymentGateway> terminalGatewayProvider) {
    return new TransactionProviderModule_ProvideFeature$mpos_coreFactory(module, serverGatewayProvider, terminalGatewayProvider);
  }

  public static PaymentFeature provideFeature$mpos_core(TransactionProviderModule instance,
      TransactionGateway serverGateway, PaymentGateway terminalGateway) {
    // checkNotNullFromProvides throws a NullPointerException when the module returns null, so no
    // caller ever receives a null PaymentFeature from this path.
    return Preconditions.checkNotNullFromProvides(instance.provideFeature$mpos_core(serverGateway, terminalGateway));
  }
}
