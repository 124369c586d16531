/*
 * Keeps an auto-connect switch and the last connected ECScanResult, serialized to JSON with Moshi,
 * in whatever SharedPreferences the caller passes in.
 */
package com.dorsazo.ekoconnect.repo

import android.content.SharedPreferences
import com.dorsazo.ekoconnect.data.entities.device.ECScanResult
import com.squareup.moshi.Moshi
import javax.inject.Inject

class DeviceRepository @Inject constructor(private val moshi: Moshi) {

    fun isAutoConnectLastDevice(sharedPreferences: SharedPreferences): Boolean {
        // Returns false until autoConnectLastDevice has stored a value.
        return sharedPreferences.getBoolean(FEATURE_ENABLED_KEY, false)
    }

    fun autoConnectLastDevice(enabled: Boolean, sharedPreferences: SharedPreferences) {
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        sharedPreferences.edit().run {
            putBoolean(FEATURE_ENABLED_KEY, enabled)
            apply()
        }
    }

    fun save(device: ECScanResult, sharedPreferences: SharedPreferences) {
        val json = moshi.adapter<ECScanResult>(ECScanResult::class.java).toJson(device)
        sharedPreferences.edit().run {
            putString(LAST_DEVICE_KEY, json)
            apply()
        }
    }

    fun findLastConnectedDevice(sharedPreferences: SharedPreferences): ECScanResult? {
        val json = sharedPreferences.getString(LAST_DEVICE_KEY, "")
        // A missing key yields the empty default, which is read as no saved device. A stored value
        // that is not valid JSON makes fromJson throw.
        return if (json == "") {
            null
        } else {
            moshi.adapter<ECScanResult>(ECScanResult::class.java).fromJson(json!!)
        }
    }

    companion object {
        const val FEATURE_ENABLED_KEY = "autoConnectLastDevice"
        // Resolves to the property name "javaClass"
        val LAST_DEVICE_KEY = ECScanResult::javaClass.name
    }
}
