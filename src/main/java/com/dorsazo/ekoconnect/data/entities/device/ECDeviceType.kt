package com.dorsazo.ekoconnect.data.entities.device

/**
 * Represents the Device's type.
 */
enum class ECDeviceType {
    /**
     * Unknown is the default type for both ECDevice and ECScanResult.
     */
    Unknown,
    DUO,
    DUO2,
    CORE,
    CORE2
}
