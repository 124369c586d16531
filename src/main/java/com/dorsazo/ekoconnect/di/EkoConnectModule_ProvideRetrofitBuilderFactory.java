/*
 * Produces a Retrofit.Builder from an OkHttpClient and a Moshi by delegating to the module's
 * provideRetrofitBuilder. get resolves the client provider first, then the Moshi provider, and
 * passes both with the module to the static helper, which rejects a null result. The produced type
 * matches what EkoConnectModule_ProvideEkoConnectServiceFactory takes through its
 * retrofitBuilderProvider.
 */
package com.dorsazo.ekoconnect.di;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class EkoConnectModule_ProvideRetrofitBuilderFactory implements Factory<Retrofit.Builder> {
  private final EkoConnectModule module;

  private final Provider<OkHttpClient> httpClientProvider;

  private final Provider<Moshi> moshiProvider;

  public EkoConnectModule_ProvideRetrofitBuilderFactory(EkoConnectModule module,
      Provider<OkHttpClient> httpClientProvider, Provider<Moshi> moshiProvider) {
    this.module = module;
    this.httpClientProvider = httpClientProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public Retrofit.Builder get() {
    return provideRetrofitBuilder(module, httpClientProvider.get(), moshiProvider.get());
  }

  public static EkoConnectModule_ProvideRetrofitBuilderFactory create(EkoConnectModule module,
      Provider<OkHttpClient> httpClientProvider, Provider<Moshi> moshiProvider) {
    return new EkoConnectModule_ProvideRetrofitBuilderFactory(module, httpClientProvider, moshiProvider);
  }

  public static Retrofit.Builder provideRetrofitBuilder(EkoConnectModule instance,
      OkHttpClient httpClient, Moshi moshi) {
    // NullPointerException is thrown here if the module returns null, so a missing builder
    // surfaces at this point rather than later when the service is created.
    return Preconditions.checkNotNullFromProvides(instance.provideRetrofitBuilder(httpClient, moshi));
  }
}
