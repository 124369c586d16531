/*
 * Wraps AudioModule's provideEDFilterCluster method as a Factory, so get delegates to the static
 * provideEDFilterCluster, which calls the module on each use.
 */
package com.dorsazo.library.di;

import com.dorsazo.library.EDFilterCluster;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AudioModule_ProvideEDFilterClusterFactory implements Factory<EDFilterCluster> {
  private final AudioModule module;

  public AudioModule_ProvideEDFilterClusterFactory(AudioModule module) {
    this.module = module;
  }

  @Override
  public EDFilterCluster get() {
    return provideEDFilterCluster(module);
  }

  public static AudioModule_ProvideEDFilterClusterFactory create(AudioModule module) {
    return new AudioModule_ProvideEDFilterClusterFactory(module);
  }

  public static EDFilterCluster provideEDFilterCluster(AudioModule instance) {
    // A null result from the module throws here, at lookup time, instead of reaching the field
    // being injected.
    return Preconditions.checkNotNullFromProvides(instance.provideEDFilterCluster());
  }
}
