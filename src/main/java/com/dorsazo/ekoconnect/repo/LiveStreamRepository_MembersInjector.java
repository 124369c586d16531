/*
 * Injects two fields into an existing LiveStreamRepository: the EkoConnectService and a base URL
 * String. injectMembers fetches each value from its provider and writes it through a static
 * setter. The service is set before the base URL, although neither write reads the other.
 */
package com.dorsazo.ekoconnect.repo;

import com.dorsazo.ekoconnect.network.EkoConnectService;

import dagger.MembersInjector;

import javax.inject.Named;
import javax.inject.Provider;

public final class LiveStreamRepository_MembersInjector implements MembersInjector<LiveStreamRepository> {
  private final Provider<EkoConnectService> ekoConnectServiceProvider;

  private final Provider<String> baseUrlProvider;

  public LiveStreamRepository_MembersInjector(Provider<EkoConnectService> ekoConnectServiceProvider,
      Provider<String> baseUrlProvider) {
    this.ekoConnectServiceProvider = ekoConnectServiceProvider;
    this.baseUrlProvider = baseUrlProvider;
  }

  public static MembersInjector<LiveStreamRepository> create(
      Provider<EkoConnectService> ekoConnectServiceProvider, Provider<String> baseUrlProvider) {
    return new LiveStreamRepository_MembersInjector(ekoConnectServiceProvider, baseUrlProvider);
  }

  @Override
  public void injectMembers(LiveStreamRepository instance) {
    injectEkoConnectService(instance, ekoConnectServiceProvider.get());
    injectBaseUrl(instance, baseUrlProvider.get());
  }

  public static void injectEkoConnectService(LiveStreamRepository instance,
      EkoConnectService ekoConnectService) {
    instance.ekoConnectService = ekoConnectService;
  }

  /**
   * The hostname qualifier selects which String binding feeds baseUrl. The value is stored without
   * a check, so a null or empty string reaches the repository unchanged.
   */
  @Named("hostname")
  public static void injectBaseUrl(LiveStreamRepository instance, String baseUrl) {
    instance.baseUrl = baseUrl;
  }
}
