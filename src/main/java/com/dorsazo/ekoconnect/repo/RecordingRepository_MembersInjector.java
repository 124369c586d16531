/*
 * Injects the EkoConnectService and a base URL String into an existing RecordingRepository.
 * injectMembers fetches each value from its provider and stores it through its static setter. Both
 * fields are assigned before the method returns, and no write depends on the other.
 */
package com.dorsazo.ekoconnect.repo;

import com.dorsazo.ekoconnect.network.EkoConnectService;

import dagger.MembersInjector;

import javax.inject.Named;
import javax.inject.Provider;

public final class RecordingRepository_MembersInjector implements MembersInjector<RecordingRepository> {
  private final Provider<EkoConnectService> ekoConnectServiceProvider;

  private final Provider<String> baseUrlProvider;

  public RecordingRepository_MembersInjector(Provider<EkoConnectService> ekoConnectServiceProvider,
      Provider<String> baseUrlProvider) {
    this.ekoConnectServiceProvider = ekoConnectServiceProvider;
    this.baseUrlProvider = baseUrlProvider;
  }

  public static MembersInjector<RecordingRepository> create(
      Provider<EkoConnectService> ekoConnectServiceProvider, Provider<String> baseUrlProvider) {
    return new RecordingRepository_MembersInjector(ekoConnectServiceProvider, baseUrlProvider);
  }

  @Override
  public void injectMembers(RecordingRepository instance) {
    injectEkoConnectService(instance, ekoConnectServiceProvider.get());
    injectBaseUrl(instance, baseUrlProvider.get());
  }

  public static void injectEkoConnectService(RecordingRepository instance,
      EkoConnectService ekoConnectService) {
    instance.ekoConnectService = ekoConnectService;
  }

  /**
   * The hostname qualifier ties baseUrl to the String binding of that name. The field is
   * package-visible, so it must stay accessible from this package for the assignment to compile.
   */
  @Named("hostname")
  public static void injectBaseUrl(RecordingRepository instance, String baseUrl) {
    instance.baseUrl = baseUrl;
  }
}
