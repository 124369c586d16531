/*
 * Fills in EkoConnect's service and repository fields on an object that already exists, writing
 * them directly rather than through setters.
 */
package com.dorsazo.ekoconnect;

import com.dorsazo.ekoconnect.network.EkoConnectService;
import com.dorsazo.ekoconnect.repo.DeviceRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EkoConnect_MembersInjector implements MembersInjector<EkoConnect> {
  private final Provider<EkoConnectService> ekoConnectServiceProvider;

  private final Provider<DeviceRepository> deviceRepositoryProvider;

  public EkoConnect_MembersInjector(Provider<EkoConnectService> ekoConnectServiceProvider,
      Provider<DeviceRepository> deviceRepositoryProvider) {
    this.ekoConnectServiceProvider = ekoConnectServiceProvider;
    this.deviceRepositoryProvider = deviceRepositoryProvider;
  }

  public static MembersInjector<EkoConnect> create(
      Provider<EkoConnectService> ekoConnectServiceProvider,
      Provider<DeviceRepository> deviceRepositoryProvider) {
    return new EkoConnect_MembersInjector(ekoConnectServiceProvider, deviceRepositoryProvider);
  }

  @Override
  public void injectMembers(EkoConnect instance) {
    injectEkoConnectService(instance, ekoConnectServiceProvider.get());
    injectDeviceRepository(instance, deviceRepositoryProvider.get());
  }

  /**
   * Static so that callers that already hold a value, such as the component and
   * EkoConnect_Factory, can set the field without building a provider.
   */
  public static void injectEkoConnectService(EkoConnect instance,
      EkoConnectService ekoConnectService) {
    instance.ekoConnectService = ekoConnectService;
  }

  public static void injectDeviceRepository(EkoConnect instance,
      DeviceRepository deviceRepository) {
    instance.deviceRepository = deviceRepository;
  }
}
