/*
 * Builds the EkoConnectService binding from two upstream values, a host String and a
 * Retrofit.Builder, by delegating to the module's provideEkoConnectService. Each get call resolves
 * both providers and then the static helper calls the module and checks that the result is
 * non-null. Callers that already hold both inputs can use the static helper directly and skip the
 * providers.
 */
package com.dorsazo.ekoconnect.di;

import com.dorsazo.ekoconnect.network.EkoConnectService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class EkoConnectModule_ProvideEkoConnectServiceFactory implements Factory<EkoConnectService> {
  private final EkoConnectModule module;

  private final Provider<String> hostProvider;

  private final Provider<Retrofit.Builder> retrofitBuilderProvider;

  public EkoConnectModule_ProvideEkoConnectServiceFactory(EkoConnectModule module,
      Provider<String> hostProvider, Provider<Retrofit.Builder> retrofitBuilderProvider) {
    this.module = module;
    this.hostProvider = hostProvider;
    this.retrofitBuilderProvider = retrofitBuilderProvider;
  }

  @Override
  public EkoConnectService get() {
    // Java evaluates arguments left to right, so the host is resolved before the builder, and
    // nothing here memoizes the service between calls.
    return provideEkoConnectService(module, hostProvider.get(), retrofitBuilderProvider.get());
  }

  public static EkoConnectModule_ProvideEkoConnectServiceFactory create(EkoConnectModule module,
      Provider<String> hostProvider, Provider<Retrofit.Builder> retrofitBuilderProvider) {
    return new EkoConnectModule_ProvideEkoConnectServiceFactory(module, hostProvider, retrofitBuilderProvider);
  }

  public static EkoConnectService provideEkoConnectService(EkoConnectModule instance, String host,
      Retrofit.Builder retrofitBuilder) {
    // A null from the module raises NullPointerException here instead of being returned.
    return Preconditions.checkNotNullFromProvides(instance.provideEkoConnectService(host, retrofitBuilder));
  }
}
