/*
 * Supplies DeviceRepository instances through the module's provideDeviceRepository method instead
 * of a constructor. get pulls a Moshi from its provider and passes it, with the module, to the
 * static helper, which calls the module and rejects a null result.
 */
package com.dorsazo.ekoconnect.di;

import com.dorsazo.ekoconnect.repo.DeviceRepository;
import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EkoConnectModule_ProvideDeviceRepositoryFactory implements Factory<DeviceRepository> {
  private final EkoConnectModule module;

  private final Provider<Moshi> moshiProvider;

  public EkoConnectModule_ProvideDeviceRepositoryFactory(EkoConnectModule module,
      Provider<Moshi> moshiProvider) {
    this.module = module;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public DeviceRepository get() {
    // A Moshi is fetched from the provider on every get call, and no repository is cached here.
    return provideDeviceRepository(module, moshiProvider.get());
  }

  public static EkoConnectModule_ProvideDeviceRepositoryFactory create(EkoConnectModule module,
      Provider<Moshi> moshiProvider) {
    return new EkoConnectModule_ProvideDeviceRepositoryFactory(module, moshiProvider);
  }

  public static DeviceRepository provideDeviceRepository(EkoConnectModule instance, Moshi moshi) {
    // checkNotNullFromProvides throws NullPointerException when the module method returns null, so
    // callers of get never receive null.
    return Preconditions.checkNotNullFromProvides(instance.provideDeviceRepository(moshi));
  }
}
