/*
 * Singleton-scoped Dagger component built from EkoConnectModule that fills the injected members of
 * the library entry point, the internal recording manager, the peripheral connect listener, both
 * repositories and the authorization helper.
 */
package com.dorsazo.ekoconnect

import com.dorsazo.ekoconnect.audio.InternalRecordingManager
import com.dorsazo.ekoconnect.di.EkoConnectModule
import com.dorsazo.ekoconnect.eventlisteners.internal.InternalPeripheralConnectListener
import com.dorsazo.ekoconnect.repo.LiveStreamRepository
import com.dorsazo.ekoconnect.repo.RecordingRepository
import com.dorsazo.ekoconnect.utils.AuthorizationHelper
import dagger.Component
import javax.inject.Singleton

@Component(modules = [EkoConnectModule::class])
@Singleton
interface EkoConnectComponent {
    /**
     * Each overload injects only the instance passed in, so every such object must go through this
     * component before its injected members are read.
     */
    fun inject(lib: com.dorsazo.ekoconnect.EkoConnect)
    fun inject(recordingManager: InternalRecordingManager)
    fun inject(peripheralConnectListener: InternalPeripheralConnectListener)
    fun inject(liveStreamRepository: LiveStreamRepository)
    fun inject(recordingRepository: RecordingRepository)
    fun inject(helper: AuthorizationHelper)

}
