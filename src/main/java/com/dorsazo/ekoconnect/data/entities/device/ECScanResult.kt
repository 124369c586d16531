/*
 * Moshi-serializable scan hit whose identity is its name plus its address.
 */
package com.dorsazo.ekoconnect.data.entities.device

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ECScanResult(
        var name: String? = null,
        var address: String? = null,
        val type: ECDeviceType = ECDeviceType.Unknown,
        var rssi: Int = -1
) {
    /**
     * type and rssi are ignored, so one device seen at rssi -60 and at -75 compares equal.
     * hashCode hashes the same two fields to stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        return (other is ECScanResult) && name == other.name && address == other.address
    }

    // only the fields compared in equals
    override fun hashCode(): Int {
        var result = name?.hashCode() ?: 0
        result = 31 * result + (address?.hashCode() ?: 0)
        return result
    }
}
