package com.norrilin.acuantechipreader.service

import android.os.AsyncTask
import android.os.Build
import com.norrilin.acuantcommon.helper.CredentialHelper
import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantechipreader.model.NfcData.OzoneResultStatus
import com.norrilin.acuantechipreader.model.OzoneAuthRequest
import com.norrilin.acuantechipreader.model.OzoneAuthResult
import java.net.HttpURLConnection
import java.net.URL
import java.util.Calendar

/**
 * Network service for ozone document sign/security chip verification
 * Network requests are made on this service
 */
class OzoneAuthenticateService(private val request: OzoneAuthRequest,
                               private val callback: OzoneAuthenticateServiceListener)
    : AsyncTask<Any, Void, Void>() {

    /**
     * The value stays -1 when the request fails before a status is read, which sends onPostExecute
     * to the generic network error.
     */
    private var responseCode = -1
    private var responseText: String? = null

    private var isDocSigned = false
    private var isCountrySigned = false

    override fun doInBackground(vararg objects: Any): Void? {
        try {
            // The client id carries the device's Android API level.
            val clientId = "Norrilin Mobile SDK 11.4.16 - Android " + Build.VERSION.SDK_INT
            val timeStamp = Calendar.getInstance().time

            val serviceUrl = "${request.credential.endpoints.ozoneEndpoint}/mrtd/authenticate"

            val url = URL(serviceUrl)
            val urlConnection = url.openConnection() as HttpURLConnection
            // The JSON body is built by string interpolation, and tid is the device's current time
            // in Date.toString form.
            val jsonData = "{\"mrz\": \"${request.mrz}\", \"sod\": \"${request.sod}\", \"api\": 1, \"tid\": \"$timeStamp\", \"cid\":\"$clientId\"}"

            urlConnection.requestMethod = "POST"
            urlConnection.useCaches = false

            urlConnection.setRequestProperty("Cache-Control", "no-cache")
            // addRequestProperty adds a second Cache-Control value alongside no-cache instead of
            // replacing it.
            urlConnection.addRequestProperty("Cache-Control", "max-age=0")

            urlConnection.setRequestProperty("Content-Type", "application/json")
            urlConnection.setRequestProperty("Accept", "application/json")
            urlConnection.setRequestProperty("Authorization", CredentialHelper.getNorrilinAuthHeader(request.credential))

            val os = urlConnection.getOutputStream()
            val dataBytesOut = jsonData.toByteArray(charset("UTF-8"))
            os.write(dataBytesOut, 0, dataBytesOut.size)
            os.flush()

            // Reading the status code sends the request and waits for the reply. The status line
            // text is kept until the body replaces it.
            this.responseCode = urlConnection.responseCode
            this.responseText = urlConnection.responseMessage
            try {
                try {
                    // HttpURLConnection throws here for codes of 400 and above, so the two flags
                    // stay false for 400 and 401.
                    this.responseText = urlConnection.inputStream.bufferedReader().readText()
                    // Document signing is judged only by whether the response body contains the
                    // "analyzer.profile.sigpass" marker.
                    this.isDocSigned = this.responseText == null || this.responseText!!.indexOf("analyzer.profile.sigpass") != -1
                    val details = this.responseText?.let {
                        // Keeps the text after the word "details", since 7 is its length. If
                        // "details" is missing, indexOf gives -1, so the cut starts at index 6 of
                        // the whole body.
                        it.substring(it.indexOf("details") + 7)
                    }
                    val startIndex = details?.indexOf("permit")
                    // The country is treated as signed only when "permit" starts within the first
                    // 15 characters after "details". For example, the remainder `":{"permit...`
                    // has "permit" at index 4, which counts as signed.
                    this.isCountrySigned = startIndex != null && startIndex > -1 && startIndex < 15
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } finally {
                // The stream is closed and the connection dropped even when reading the body
                // fails.
                os.close()
                urlConnection.disconnect()
            }

        } catch (e: Exception) {
            // An exception before the status is read leaves responseCode at -1.
            this.responseText = e.message
        }

        return null
    }

    override fun onPostExecute(aVoid: Void?) {
        super.onPostExecute(aVoid)
        // Codes 400 and 401 count as a completed check. Because their bodies are never parsed,
        // they report both statuses as FAILED.
        when {
            (this.responseCode == 200 || this.responseCode == 401 || this.responseCode == 400) ->
                callback.onSuccess(OzoneAuthResult(if (this.isCountrySigned) OzoneResultStatus.SUCCESS else OzoneResultStatus.FAILED,
                        if (this.isDocSigned) OzoneResultStatus.SUCCESS else OzoneResultStatus.FAILED))
            this.responseCode == 403 ->
                callback.onFailed(Error(-51, "Credentials not authorized for Ozone"))
            this.responseCode == 406 ->
                callback.onFailed(Error(-50, "Ozone returned invalid format"))
            else ->
                callback.onFailed(Error(-5, "Error using the network"))
        }
    }
}
