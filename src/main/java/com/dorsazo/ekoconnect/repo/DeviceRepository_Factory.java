/*
 * Creates DeviceRepository through its constructor that takes a Moshi. get pulls the Moshi from
 * the stored provider on each call, and newInstance does the construction.
 */
package com.dorsazo.ekoconnect.repo;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceRepository_Factory implements Factory<DeviceRepository> {
  private final Provider<Moshi> moshiProvider;

  public DeviceRepository_Factory(Provider<Moshi> moshiProvider) {
    this.moshiProvider = moshiProvider;
  }

  @Override
  public DeviceRepository get() {
    return newInstance(moshiProvider.get());
  }

  public static DeviceRepository_Factory create(Provider<Moshi> moshiProvider) {
    return new DeviceRepository_Factory(moshiProvider);
  }

  public static DeviceRepository newInstance(Moshi moshi) {
    // No null check is needed because a constructor call cannot yield null, unlike the
    // module-backed factories.
    return new DeviceRepository(moshi);
  }
}
