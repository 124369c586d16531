/*
 * Sets the deviceRepository field on an InternalPeripheralConnectListener that was constructed
 * elsewhere. The provider passed to create is held until injectMembers runs. At that point a
 * repository is fetched and written through the static setter, which callers may also use directly
 * with a repository they already have.
 */
package com.dorsazo.ekoconnect.eventlisteners.internal;

import com.dorsazo.ekoconnect.repo.DeviceRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InternalPeripheralConnectListener_MembersInjector implements MembersInjector<InternalPeripheralConnectListener> {
  private final Provider<DeviceRepository> deviceRepositoryProvider;

  public InternalPeripheralConnectListener_MembersInjector(
      Provider<DeviceRepository> deviceRepositoryProvider) {
    this.deviceRepositoryProvider = deviceRepositoryProvider;
  }

  public static MembersInjector<InternalPeripheralConnectListener> create(
      Provider<DeviceRepository> deviceRepositoryProvider) {
    return new InternalPeripheralConnectListener_MembersInjector(deviceRepositoryProvider);
  }

  @Override
  public void injectMembers(InternalPeripheralConnectListener instance) {
    injectDeviceRepository(instance, deviceRepositoryProvider.get());
  }

  public static void injectDeviceRepository(InternalPeripheralConnectListener instance,
      DeviceRepository deviceRepository) {
    // This is a plain field write with no null check, so the field must stay non-private within
    // this package or the line stops compiling.
    instance.deviceRepository = deviceRepository;
  }
}
