/*
 * Builds BaseEkoRecordingViewModel objects for Dagger. On every get the stored provider supplies
 * the Application, and newInstance wraps it in a new view model, so repeated calls never return
 * the same object.
 */
package com.dorsazo.ekoconnect.viewmodel;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BaseEkoRecordingViewModel_Factory implements Factory<BaseEkoRecordingViewModel> {
  private final Provider<Application> applicationProvider;

  public BaseEkoRecordingViewModel_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public BaseEkoRecordingViewModel get() {
    return newInstance(applicationProvider.get());
  }

  public static BaseEkoRecordingViewModel_Factory create(
      Provider<Application> applicationProvider) {
    return new BaseEkoRecordingViewModel_Factory(applicationProvider);
  }

  /**
   * Bypasses the provider for callers that already hold an Application.
   */
  public static BaseEkoRecordingViewModel newInstance(Application application) {
    return new BaseEkoRecordingViewModel(application);
  }
}
