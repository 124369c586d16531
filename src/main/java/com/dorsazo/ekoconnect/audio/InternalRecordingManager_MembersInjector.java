/*
 * Fills the ekoConnectService field of an InternalRecordingManager built elsewhere, following
 * Dagger's members-injection contract. create or the constructor keeps a provider, and
 * injectMembers asks it for a service and hands that to the static setter, which can also be
 * called directly with a service already in hand.
 */
package com.dorsazo.ekoconnect.audio;

import com.dorsazo.ekoconnect.network.EkoConnectService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InternalRecordingManager_MembersInjector implements MembersInjector<InternalRecordingManager> {
  private final Provider<EkoConnectService> ekoConnectServiceProvider;

  public InternalRecordingManager_MembersInjector(
      Provider<EkoConnectService> ekoConnectServiceProvider) {
    this.ekoConnectServiceProvider = ekoConnectServiceProvider;
  }

  public static MembersInjector<InternalRecordingManager> create(
      Provider<EkoConnectService> ekoConnectServiceProvider) {
    return new InternalRecordingManager_MembersInjector(ekoConnectServiceProvider);
  }

  @Override
  public void injectMembers(InternalRecordingManager instance) {
    // get runs on every injection, so each manager receives whatever the provider yields at that
    // moment.
    injectEkoConnectService(instance, ekoConnectServiceProvider.get());
  }

  public static void injectEkoConnectService(InternalRecordingManager instance,
      EkoConnectService ekoConnectService) {
    instance.ekoConnectService = ekoConnectService;
  }
}
