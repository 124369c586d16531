/*
 * Wires the SDK's objects together: the Builder takes an optional AudioModule or creates a default
 * one, the constructor turns that module into a cached EDFilterCluster provider, and the inject
 * methods fill fields of EDLibCore and EDDevice. Every EDDevice injected by one component shares
 * one EDFilterCluster, while each EDLibCore gets a new EDStateManager.
 */
package com.dorsazo.library.di;

import com.dorsazo.library.EDFilterCluster;
import com.dorsazo.library.EDLibCore;
import com.dorsazo.library.EDLibCore_MembersInjector;
import com.dorsazo.library.device.EDDevice;
import com.dorsazo.library.device.EDDevice_MembersInjector;
import com.dorsazo.library.device.EDStateManager;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerEkoSdkComponent implements EkoSdkComponent {
  private Provider<EDFilterCluster> provideEDFilterClusterProvider;

  private final DaggerEkoSdkComponent ekoSdkComponent = this;

  private DaggerEkoSdkComponent(AudioModule audioModuleParam) {

    initialize(audioModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  public static EkoSdkComponent create() {
    return new Builder().build();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final AudioModule audioModuleParam) {
    // DoubleCheck runs the module method at most once and returns that result afterwards; without
    // it each injected device would get its own cluster.
    this.provideEDFilterClusterProvider =
        DoubleCheck.provider(AudioModule_ProvideEDFilterClusterFactory.create(audioModuleParam));
  }

  @Override
  public void inject(EDLibCore edLibCore) {
    injectEDLibCore(edLibCore);
  }

  @Override
  public void inject(EDDevice edDevice) {
    injectEDDevice(edDevice);
  }

  private EDLibCore injectEDLibCore(EDLibCore instance) {
    EDLibCore_MembersInjector.injectDeviceStateManager(instance, new EDStateManager());
    return instance;
  }

  private EDDevice injectEDDevice(EDDevice instance) {
    EDDevice_MembersInjector.injectFilter(instance, provideEDFilterClusterProvider.get());
    return instance;
  }

  public static final class Builder {
    private AudioModule audioModule;

    private Builder() {}

    public Builder audioModule(AudioModule audioModule) {
      // A null module throws here at once rather than falling back to the default that build
      // creates.
      this.audioModule = Preconditions.checkNotNull(audioModule);
      return this;
    }

    public EkoSdkComponent build() {
      if (audioModule == null) {
        this.audioModule = new AudioModule();
      }
      return new DaggerEkoSdkComponent(audioModule);
    }
  }
}
