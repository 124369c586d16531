/*
 * Builds BaseECAudioViewModel objects for Dagger. get asks the stored provider for the Application
 * on every call and passes it to newInstance, so each call yields a separate view model.
 */
package com.dorsazo.ekoconnect.viewmodel;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BaseECAudioViewModel_Factory implements Factory<BaseECAudioViewModel> {
  private final Provider<Application> applicationProvider;

  public BaseECAudioViewModel_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public BaseECAudioViewModel get() {
    return newInstance(applicationProvider.get());
  }

  public static BaseECAudioViewModel_Factory create(Provider<Application> applicationProvider) {
    return new BaseECAudioViewModel_Factory(applicationProvider);
  }

  /**
   * Lets a caller that already holds the Application build the view model without a provider.
   */
  public static BaseECAudioViewModel newInstance(Application application) {
    return new BaseECAudioViewModel(application);
  }
}
