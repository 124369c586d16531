/*
 * Dagger module that supplies one EDFilterCluster, built from fixed constructor arguments and
 * shared as a singleton.
 */
package com.dorsazo.library.di

import com.dorsazo.library.EDFilterCluster
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class AudioModule {
    @Provides
    @Singleton
    fun provideEDFilterCluster(): EDFilterCluster {
        return EDFilterCluster(4000, 30, 800)
    }
}
