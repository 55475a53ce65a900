/*
 * Supplies the StringCipher binding by passing a PlatformToolkit, taken from its provider, to
 * PlatformToolkitModule.storageEncryptor. The factory only links the cipher to the toolkit; how
 * the cipher works is left to the module.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.core.common.obfuscated.StringCipher;
import io.mpos.platform.PlatformToolkit;

/**
 * No scope is recorded, so the factory keeps no cipher. Each get() resolves a toolkit and calls
 * storageEncryptor again.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class PlatformToolkitModule_StorageEncryptorFactory implements Factory<StringCipher> {
  private final PlatformToolkitModule module;

  private final Provider<PlatformToolkit> toolkitProvider;

  private PlatformToolkitModule_StorageEncryptorFactory(PlatformToolkitModule module,
      Provider<PlatformToolkit> toolkitProvider) {
    this.module = module;
    this.toolkitProvider = toolkitProvider;
  }

  @Override
  public StringCipher get() {
    // The toolkit is fetched per call and is not captured at creation.
    return storageEncryptor(module, toolkitProvider.get());
  }

  public static PlatformToolkitModule_StorageEncryptorFactory create(PlatformToolkitModule module,
      Provider<PlatformToolkit> toolkitProvider) {
    return new PlatformToolkitModule_StorageEncryptorFactory(module, toolkitProvider);
  }

  public static StringCipher storageEncryptor(PlatformToolkitModule instance,
      PlatformToolkit toolkit) {
    // A null cipher from the module causes a NullPointerException here rather than reaching
    // callers.
    return Preconditions.checkNotNullFromProvides(instance.storageEncryptor(toolkit));
  }
}
