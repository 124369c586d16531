package com.dorsazo.ekoconnect.data.entities.device

import io.dorsazo.ekolistener.Device

// alias for the core library's Device type
typealias ECPotentialDevice = Device
