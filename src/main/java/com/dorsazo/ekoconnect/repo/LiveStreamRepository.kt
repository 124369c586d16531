/*
 * Requests live stream URLs from the server and deletes live streams. Both methods read the API id
 * and secret from preferences and sign an endpoint path with HMAC-SHA256 through StringUtils. They
 * build the request URL from the stored base URL, or from the injected hostname when none is
 * stored. getStreamURL takes the create URL from the actions held in
 * AuthorizationHelper.activationStatus and caches a successful result in preferences.
 * deleteLivestream posts its work to the main thread, where it sends the request asynchronously
 * and only logs the outcome.
 */
package com.dorsazo.ekoconnect.repo

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.util.Log
import com.dorsazo.ekoconnect.EkoConnect
import com.dorsazo.ekoconnect.data.entities.AuthorizableActions
import com.dorsazo.ekoconnect.network.EkoConnectService
import com.dorsazo.ekoconnect.network.EkoEndpoints
import com.dorsazo.ekoconnect.network.response.AuthorizedAction
import com.dorsazo.ekoconnect.network.response.LiveStreamURL
import com.dorsazo.ekoconnect.utils.AuthorizationHelper
import com.dorsazo.ekoconnect.utils.StringUtils
import com.haroldadmin.cnradapter.NetworkResponse
import com.squareup.moshi.Moshi
import javax.inject.Inject
import javax.inject.Named
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A repository which gets [LiveStreamURL] object and deletes live streams
 */
@Suppress("Deprecation")
class LiveStreamRepository(private val sharedPreferences: SharedPreferences
                           , private val context: Context, private val authHelper: AuthorizationHelper) {
    /**
     * Hostname injected under a named qualifier; it is the fallback whenever preferences hold no
     * "com.dorsazo.base_url".
     */
    @Named("hostname")
    @Inject lateinit var baseUrl: String
    @Inject lateinit var ekoConnectService: EkoConnectService

    companion object {
        const val TAG = "LiveStreamRepository"
    }

    /**
     * Both lateinit fields are only set by this injection, so EkoConnect.appComponent must exist
     * before construction or the first use of either field throws.
     */
    init {
        EkoConnect.appComponent?.inject(this)
    }

    /**
     * Requests a new [LiveStreamURL], stores it in the preferences and returns it.
     * Returns null if credentials or the create-livestream action are missing, or the request fails.
     */
    suspend fun getStreamURL(): LiveStreamURL? {

        val key = sharedPreferences.getString("com.dorsazo.api_id", "")
        val secret = sharedPreferences.getString("com.dorsazo.api_secret", "")
        return if (key == null || secret == null) {
            null
        } else {
            // The actions map is filled from the last status posted by AuthorizationHelper, so a
            // successful authenticate call must come first for the create action URL to be
            // present.
            val obtainedActivationStatus = authHelper.activationStatus.value
            val actions =
                obtainedActivationStatus?.integratee?.data?.attributes?.actions as Map<String, AuthorizedAction>
            val createAction = actions[AuthorizableActions.CREATE_LIVESTREAM.action]
            val createUrl = createAction?.url
            if (createUrl == null) {
                null

            } else {
                // The signature covers this fixed path, while the request itself goes to createUrl
                // from the server's action list joined to the base URL.
                val createHash = StringUtils.generateHashWithHmac256("/enterprise/api/v1/streams", secret)
                val streamURLNetworkResponse = ekoConnectService.getLiveStreamURL(
                        key, createHash, url = StringUtils.urlify(
                        sharedPreferences.getString("com.dorsazo.base_url", baseUrl) ?: baseUrl
                        , createUrl)
                                                  )
                var streamURL: LiveStreamURL? = null
                // Only a Success result is kept; server, network and unknown errors all fall
                // through and the method returns null.
                when (streamURLNetworkResponse) {
                    is NetworkResponse.Success -> {
                        streamURL = streamURLNetworkResponse.body
                        val adapter = Moshi.Builder().build().adapter(LiveStreamURL::class.java)
                        val editor = sharedPreferences.edit()
                        // The URL object is stored as Moshi JSON under this key, overwriting any
                        // earlier value, and written asynchronously by apply.
                        editor.putString("com.dorsazo.live_Stream_url", adapter.toJson(streamURL))
                        editor.apply()
                    }
                    else -> {}
                }
                streamURL
            }
        }
    }

    /**
     * Deletes a live stream
     *
     * @param uuid The unique identifier of this livestream
     */
    fun deleteLivestream(uuid: String) {
        // The method returns at once; building and enqueuing the call happen in a runnable on the
        // main looper, and Retrofit delivers the callbacks later.
        val uiHandler = Handler(context.mainLooper)
        uiHandler.post {
            val key = sharedPreferences.getString("com.dorsazo.api_id", "")
            val secret = sharedPreferences.getString("com.dorsazo.api_secret", "")
            if (key != null && secret != null) {
                // The same delete path for this uuid is both signed and appended to the base URL,
                // so signature and request target match.
                val createHash = StringUtils.generateHashWithHmac256(EkoEndpoints.deleteStreamUrl(uuid), secret)
                val deleteResult = ekoConnectService.deleteLivestream(
                        key, createHash, url = StringUtils.urlify(sharedPreferences.getString(
                        "com.dorsazo.base_url", baseUrl) ?: baseUrl
                        , EkoEndpoints.deleteStreamUrl(uuid)))
                deleteResult.enqueue(object : Callback<Void> {
                    override fun onResponse(call: Call<Void>, response: Response<Void>) {
                        if (response.isSuccessful) {
                            Log.v(TAG, "Successfully deleted LiveStream")
                        } else {
                            Log.e(TAG, "Failed to delete LiveStream")
                        }
                    }

                    override fun onFailure(call: Call<Void>, response: Throwable) {
                        Log.e(TAG, "Failed to delete LiveStream")
                    }
                })
            }
        }
    }
}
