/*
 * Assigns an EDFilterCluster to an EDDevice's filter field: injectMembers asks the provider for a
 * value on every call and hands it to the static injectFilter, which callers can also use directly
 * with a cluster they already hold.
 */
package com.dorsazo.library.device;

import com.dorsazo.library.EDFilterCluster;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EDDevice_MembersInjector implements MembersInjector<EDDevice> {
  private final Provider<EDFilterCluster> filterProvider;

  public EDDevice_MembersInjector(Provider<EDFilterCluster> filterProvider) {
    this.filterProvider = filterProvider;
  }

  public static MembersInjector<EDDevice> create(Provider<EDFilterCluster> filterProvider) {
    return new EDDevice_MembersInjector(filterProvider);
  }

  @Override
  public void injectMembers(EDDevice instance) {
    injectFilter(instance, filterProvider.get());
  }

  public static void injectFilter(EDDevice instance, EDFilterCluster filter) {
    instance.filter = filter;
  }
}
