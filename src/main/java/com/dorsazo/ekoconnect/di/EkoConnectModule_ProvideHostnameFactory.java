/*
 * Exposes the module's hostname String as a Dagger factory. get forwards to the static helper,
 * which calls provideHostname on the module and fails with NullPointerException if that returns
 * null.
 */
package com.dorsazo.ekoconnect.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EkoConnectModule_ProvideHostnameFactory implements Factory<String> {
  private final EkoConnectModule module;

  public EkoConnectModule_ProvideHostnameFactory(EkoConnectModule module) {
    this.module = module;
  }

  @Override
  public String get() {
    return provideHostname(module);
  }

  /**
   * Only the module is needed, because provideHostname takes no arguments.
   */
  public static EkoConnectModule_ProvideHostnameFactory create(EkoConnectModule module) {
    return new EkoConnectModule_ProvideHostnameFactory(module);
  }

  public static String provideHostname(EkoConnectModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideHostname());
  }
}
