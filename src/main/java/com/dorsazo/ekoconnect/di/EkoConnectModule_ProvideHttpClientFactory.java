/*
 * Wraps the module's provideHttpClient as a Factory of OkHttpClient. get delegates to a static
 * helper that calls the module and throws NullPointerException on a null result.
 */
package com.dorsazo.ekoconnect.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class EkoConnectModule_ProvideHttpClientFactory implements Factory<OkHttpClient> {
  private final EkoConnectModule module;

  public EkoConnectModule_ProvideHttpClientFactory(EkoConnectModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    return provideHttpClient(module);
  }

  public static EkoConnectModule_ProvideHttpClientFactory create(EkoConnectModule module) {
    return new EkoConnectModule_ProvideHttpClientFactory(module);
  }

  /**
   * Each call invokes the module method again, so whether a new client is built depends on the
   * module and not on this class.
   */
  public static OkHttpClient provideHttpClient(EkoConnectModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideHttpClient());
  }
}
