/*
 * Supplies the list of OkHttp interceptors from the module's interceptors() method, which needs no
 * inputs. Each get() calls that method again. Whether callers share one list therefore depends on
 * the module, not on this class.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.util.List;

import okhttp3.Interceptor;

@ScopeMetadata("io.mpos.shared.provider.di.ProviderScope")
@QualifierMetadata
@DaggerGenerated
public final class HttpServiceWrapperModule_InterceptorsFactory implements Factory<List<Interceptor>> {
  private final HttpServiceWrapperModule module;

  private HttpServiceWrapperModule_InterceptorsFactory(HttpServiceWrapperModule module) {
    this.module = module;
  }

  @Override
  public List<Interceptor> get() {
    return interceptors(module);
  }

  public static HttpServiceWrapperModule_InterceptorsFactory create(HttpServiceWrapperModule module) {
    return new HttpServiceWrapperModule_InterceptorsFactory(module);
  }

  /**
   * Proxies {@link HttpServiceWrapperModule#interceptors()}.
   */
  public static List<Interceptor> interceptors(HttpServiceWrapperModule instance) {
    // Only a null list is rejected here; an empty list passes through unchanged, giving a client
    // with no extra interceptors from this binding.
    return Preconditions.checkNotNullFromProvides(instance.interceptors());
  }
}
