/*
 * Singleton-scoped Dagger component built from AudioModule; its inject methods fill the injected
 * fields of EDLibCore and EDDevice instances.
 */
package com.dorsazo.library.di

import com.dorsazo.library.EDLibCore
import com.dorsazo.library.device.EDDevice
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(
    modules = [
        AudioModule::class
    ]
)
interface EkoSdkComponent {

    fun inject(edLibCore: EDLibCore)

    fun inject(edDevice: EDDevice)

}
