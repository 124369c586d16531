/*
 * Builds BaseEkoConnectViewModel objects for Dagger. get takes a fresh Application from the stored
 * provider on each call and passes it to newInstance, so no view model is shared between calls.
 */
package com.dorsazo.ekoconnect.viewmodel;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BaseEkoConnectViewModel_Factory implements Factory<BaseEkoConnectViewModel> {
  private final Provider<Application> applicationProvider;

  public BaseEkoConnectViewModel_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public BaseEkoConnectViewModel get() {
    return newInstance(applicationProvider.get());
  }

  public static BaseEkoConnectViewModel_Factory create(Provider<Application> applicationProvider) {
    return new BaseEkoConnectViewModel_Factory(applicationProvider);
  }

  /**
   * Usable directly when the Application is already at hand and no provider is wanted.
   */
  public static BaseEkoConnectViewModel newInstance(Application application) {
    return new BaseEkoConnectViewModel(application);
  }
}
