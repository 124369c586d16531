/*
 * Creates EkoConnect objects on demand: the instance is first constructed with a Context, and then
 * its service and repository fields are filled from the providers given at creation.
 */
package com.dorsazo.ekoconnect;

import android.content.Context;

import com.dorsazo.ekoconnect.network.EkoConnectService;
import com.dorsazo.ekoconnect.repo.DeviceRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EkoConnect_Factory implements Factory<EkoConnect> {
  private final Provider<Context> contextProvider;

  private final Provider<EkoConnectService> ekoConnectServiceProvider;

  private final Provider<DeviceRepository> deviceRepositoryProvider;

  public EkoConnect_Factory(Provider<Context> contextProvider,
      Provider<EkoConnectService> ekoConnectServiceProvider,
      Provider<DeviceRepository> deviceRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.ekoConnectServiceProvider = ekoConnectServiceProvider;
    this.deviceRepositoryProvider = deviceRepositoryProvider;
  }

  @Override
  public EkoConnect get() {
    // Fields are set only after the constructor returns, so the EkoConnect constructor cannot rely
    // on ekoConnectService or deviceRepository being present. Each get() calls all three providers
    // again and returns a new EkoConnect.
    EkoConnect instance = newInstance(contextProvider.get());
    EkoConnect_MembersInjector.injectEkoConnectService(instance, ekoConnectServiceProvider.get());
    EkoConnect_MembersInjector.injectDeviceRepository(instance, deviceRepositoryProvider.get());
    return instance;
  }

  public static EkoConnect_Factory create(Provider<Context> contextProvider,
      Provider<EkoConnectService> ekoConnectServiceProvider,
      Provider<DeviceRepository> deviceRepositoryProvider) {
    return new EkoConnect_Factory(contextProvider, ekoConnectServiceProvider, deviceRepositoryProvider);
  }

  /**
   * Only runs the constructor; a caller using this directly must inject the two fields itself, as
   * get() does.
   */
  public static EkoConnect newInstance(Context context) {
    return new EkoConnect(context);
  }
}
