/*
 * Supplies the list of OkHttp interceptors by handing the work to
 * HttpServiceWrapperModule.interceptors() and rejecting a null result. get() and the static
 * interceptors method share that one path. create only wires the module in.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.util.List;

import okhttp3.Interceptor;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class HttpServiceWrapperModule_InterceptorsFactory implements Factory<List<Interceptor>> {
  private final HttpServiceWrapperModule module;

  public HttpServiceWrapperModule_InterceptorsFactory(HttpServiceWrapperModule module) {
    this.module = module;
  }

  @Override
  public List<Interceptor> get() {
    return interceptors(module);
  }

  public static HttpServiceWrapperModule_InterceptorsFactory create(HttpServiceWrapperModule module) {
    return new HttpServiceWrapperModule_InterceptorsFactory(module);
  }

  public static List<Interceptor> interceptors(HttpServiceWrapperModule instance) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null. An empty
    // list passes through unchanged.
    return Preconditions.checkNotNullFromProvides(instance.interceptors());
  }
}
