/*
 * Gives the module's Moshi as a factory. get calls the static helper, which asks the module for a
 * Moshi and throws NullPointerException if none comes back.
 */
package com.dorsazo.ekoconnect.di;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EkoConnectModule_ProvideMoshiFactory implements Factory<Moshi> {
  private final EkoConnectModule module;

  public EkoConnectModule_ProvideMoshiFactory(EkoConnectModule module) {
    this.module = module;
  }

  @Override
  public Moshi get() {
    return provideMoshi(module);
  }

  public static EkoConnectModule_ProvideMoshiFactory create(EkoConnectModule module) {
    return new EkoConnectModule_ProvideMoshiFactory(module);
  }

  /**
   * The module is called on every invocation, with no caching in this class.
   */
  public static Moshi provideMoshi(EkoConnectModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideMoshi());
  }
}
