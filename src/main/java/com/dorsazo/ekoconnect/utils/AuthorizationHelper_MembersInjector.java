/*
 * Fills the two injectable fields of an existing AuthorizationHelper through Dagger's
 * MembersInjector contract. Each injectMembers call asks both stored providers for a value, the
 * service first and then the base URL, and hands each one to a static setter that writes the field
 * directly. The static setters can also be called on their own to set a single field.
 */
package com.dorsazo.ekoconnect.utils;

import com.dorsazo.ekoconnect.network.EkoConnectService;

import dagger.MembersInjector;

import javax.inject.Named;
import javax.inject.Provider;

public final class AuthorizationHelper_MembersInjector implements MembersInjector<AuthorizationHelper> {
  private final Provider<EkoConnectService> ekoConnectServiceProvider;

  private final Provider<String> baseUrlProvider;

  public AuthorizationHelper_MembersInjector(
      Provider<EkoConnectService> ekoConnectServiceProvider, Provider<String> baseUrlProvider) {
    this.ekoConnectServiceProvider = ekoConnectServiceProvider;
    this.baseUrlProvider = baseUrlProvider;
  }

  public static MembersInjector<AuthorizationHelper> create(
      Provider<EkoConnectService> ekoConnectServiceProvider, Provider<String> baseUrlProvider) {
    return new AuthorizationHelper_MembersInjector(ekoConnectServiceProvider, baseUrlProvider);
  }

  @Override
  public void injectMembers(AuthorizationHelper instance) {
    injectEkoConnectService(instance, ekoConnectServiceProvider.get());
    injectBaseUrl(instance, baseUrlProvider.get());
  }

  public static void injectEkoConnectService(AuthorizationHelper instance,
      EkoConnectService ekoConnectService) {
    instance.ekoConnectService = ekoConnectService;
  }

  /**
   * The qualifier selects which String binding supplies the URL, since an unqualified String would
   * be ambiguous.
   */
  @Named("hostname")
  public static void injectBaseUrl(AuthorizationHelper instance, String baseUrl) {
    instance.baseUrl = baseUrl;
  }
}
