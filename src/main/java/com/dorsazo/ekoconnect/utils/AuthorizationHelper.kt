package com.dorsazo.ekoconnect.utils

import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.dorsazo.ekoconnect.EkoConnect
import com.dorsazo.ekoconnect.network.EkoConnectService
import com.dorsazo.ekoconnect.network.response.AuthorizationStatus
import com.haroldadmin.cnradapter.NetworkResponse
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Named

/**
 * Class to perform authorization "operations" - authenticate with server, check for permission to perform
 * an action.
 */
class AuthorizationHelper (private val sharedPreferences: SharedPreferences) {

    companion object {
        const val TAG = "AuthorizationHelper"
        const val UNKNOWN_ERROR_MESSAGE = "Unknown error occurred."
        const val KEY_LAST_AUTH_SUCCESS_ID = "com.dorsazo.last_auth_success"
    }

    val activationStatus = MutableLiveData<AuthorizationStatus>()
    /**
     * -1 until a lease is computed, 30 after a successful authenticate, 0 when an operation is
     * refused.
     */
    val operationTimerDays = MutableLiveData(-1)

    @Named("hostname")
    @Inject
    lateinit var baseUrl: String

    @Inject lateinit var ekoConnectService: EkoConnectService

    init {
        // appComponent must be set before construction; otherwise reading baseUrl on the next line
        // throws UninitializedPropertyAccessException.
        EkoConnect.appComponent?.inject(this)
        activationStatus.postValue(AuthorizationStatus(false, baseUrl, null, null))
    }

    /**
     * Authenticate with server and let everyone know you did so. Call this to get the latest and
     * greatest info from the server.
     *
     * @param key API Key for service
     * @param sig Hashed signature using HMAC-SHA256
     * @param url Optional hostname to use, if not supplied, it is looked up the sharedPreferences DB. If still not found, the default URL is used.
     * @return AuthorizationStatus object returned by the server, or one describing the error
     */
    suspend fun authenticate(key: String, sig: String, url: String? = null): AuthorizationStatus {

        // This fallback is returned only if no branch below matches the response.
        var authorizationStatus = AuthorizationStatus(errors =
        listOf(UNKNOWN_ERROR_MESSAGE))

        val platformInformation = sharedPreferences.getString("com.dorsazo.platform_information", "") ?: ""
        // Host precedence is the url argument, then the saved base URL, then the injected
        // hostname.
        val obtainedHostname = url ?: sharedPreferences.getString("com.dorsazo.base_url", baseUrl) ?: baseUrl
        Log.e(TAG, "Calling auth endpoint with url ${StringUtils.urlify(obtainedHostname, "/enterprise/api/v1/integrations")}")
        val authEndpointNetworkResponse = ekoConnectService.getAuthStatus(
                platformInformation, key, sig
                , url = StringUtils.urlify(obtainedHostname, "/enterprise/api/v1/integrations"))


        when (authEndpointNetworkResponse) {
            is NetworkResponse.Success -> {
                if (!authEndpointNetworkResponse.body.hostUrl.isNullOrBlank()) {
                    // Saved with a trailing slash so later urlify calls target the host the server
                    // assigned.
                    sharedPreferences.edit().putString(
                            "com.dorsazo.base_url",
                            authEndpointNetworkResponse.body.hostUrl + "/").apply()
                    Log.e(TAG, "Saved Base URL: ${authEndpointNetworkResponse.body.hostUrl} as ${authEndpointNetworkResponse.body.hostUrl + "/"}")
                }
                activationStatus.postValue(authEndpointNetworkResponse.body)

                //Record this date as last date of authentication success
                val editor = sharedPreferences.edit()
                // This timestamp starts the 30-day lease that canPerformOperation measures from.
                editor.putLong(KEY_LAST_AUTH_SUCCESS_ID, System.currentTimeMillis())
                editor.apply()

                operationTimerDays.postValue(30)
                return authEndpointNetworkResponse.body

            }
            is NetworkResponse.ServerError -> {
                // When the body is absent, observers get "Server error." while the caller gets
                // "Unknown".
                activationStatus.postValue(
                        authEndpointNetworkResponse.body
                                ?: AuthorizationStatus(false, errors = listOf("Server error.")))
                return authEndpointNetworkResponse.body
                        ?: AuthorizationStatus(errors = listOf("Unknown"))

            }
            is NetworkResponse.NetworkError -> {
                authorizationStatus =
                        AuthorizationStatus(errors =
                        listOf(authEndpointNetworkResponse.error.localizedMessage
                                ?: "Network Error"))
                activationStatus.postValue(authorizationStatus)
                return authorizationStatus
            }
            is NetworkResponse.UnknownError -> {
                //Something went wrong, ensure activationStatus won't get stuck on "fetching from server"
                authorizationStatus =
                        AuthorizationStatus(errors =
                        listOf(authEndpointNetworkResponse.error.localizedMessage
                                ?: UNKNOWN_ERROR_MESSAGE))
                activationStatus.postValue(authorizationStatus)
                return authorizationStatus
            }
        }
        activationStatus.postValue(authorizationStatus)
        return authorizationStatus
    }

    /**
     * Checks to see if operation is permitted.
     *
     * @return True if the user is authorized to perform the operation, false if not.
     */
    suspend fun canPerformOperation(): Boolean {

        val key = sharedPreferences.getString("com.dorsazo.api_id", "")
        val secret = sharedPreferences.getString("com.dorsazo.api_secret", "")

        var status = AuthorizationStatus()
        // With null credentials no request is made, so the result rests on the default status and
        // the lease.
        if (key != null && secret != null) {
            val signature = StringUtils.generateHashWithHmac256("/enterprise/api/v1/integrations", secret)
            // authenticate stores the success time via apply, which updates the in-memory value at
            // once, so the read below already sees it.
            status = authenticate(key, signature)
        }

        var lastAuthSuccess = sharedPreferences.getLong(KEY_LAST_AUTH_SUCCESS_ID, 0)

        //If last auth was never recorded on this device, set it to the current time.
        if (lastAuthSuccess == 0L) {
            lastAuthSuccess = System.currentTimeMillis()
            val editor = sharedPreferences.edit()
            editor.putLong(KEY_LAST_AUTH_SUCCESS_ID, lastAuthSuccess)
            editor.apply()
        }

        Log.d(TAG, "${System.currentTimeMillis()} is system time and last auth was $lastAuthSuccess")

        //Calculate the time since last auth and allow operation to proceed if it is
        //less than the lease time.
        val authenticationSuccessful = status.active || System.currentTimeMillis() -
                lastAuthSuccess < TimeUnit.DAYS.toMillis(30)


        val logMessage = if (authenticationSuccessful) {
            val leaseDurationDays = 30
            // The remaining days round down. For example, 10.5 days elapsed leaves 19.5, which
            // shows as 19, and 29 days 23 hours elapsed shows as 0 while still permitted.
            val timeLeft = TimeUnit.MILLISECONDS.toDays(TimeUnit.DAYS.toMillis(leaseDurationDays.toLong()) - (System.currentTimeMillis() - lastAuthSuccess)).toInt()
            operationTimerDays.postValue(timeLeft)
            "Operation permitted for the next $timeLeft days."
        } else {
            operationTimerDays.postValue(0)
            "Operation not permitted."
        }
        Log.d(TAG, logMessage)
        return authenticationSuccessful
    }



}
