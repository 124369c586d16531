/*
 * Sends a POST to the credential's ACAS endpoint plus /authorize on an AsyncTask background thread
 * and reports the outcome to an AcasListener. doInBackground stores the status code and response
 * text in two fields. onPostExecute then parses that text on the main thread and hands the
 * resulting SecureAuthorizations and the code to the listener. Those fields are the only state
 * passed between the two phases.
 */
package com.norrilin.acuantcommon.initializer

import android.os.AsyncTask

import com.norrilin.acuantcommon.helper.CredentialHelper
import com.norrilin.acuantcommon.model.Credential

import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONArray
import org.json.JSONObject

class AcasInitializationWS(private val credential: Credential, private val acasListener: AcasListener) : AsyncTask<Any, Any, Any?>() {

    /**
     * Holds the body after a 200, otherwise the HTTP status message, or the exception message
     * after a failure.
     */
    private var responseText: String? = null
    /**
     * Stays -1 when the request fails before a status is read.
     */
    private var responseCode: Int = -1

    override fun doInBackground(vararg objects: Any): Any? {

        try {
            val url = String.format("%s/authorize", credential.endpoints.acasEndpoint)

            val u = URL(url)
            val conn = u.openConnection() as HttpURLConnection

            try {

                conn.requestMethod = "POST"
                // Default arguments apply here, so a present token gives Bearer, otherwise Basic
                // with the subscription.
                conn.setRequestProperty("Authorization", CredentialHelper.getNorrilinAuthHeader(credential))
                conn.setRequestProperty("Accept", "application/json")
                conn.addRequestProperty("Cache-Control", "no-cache")
                // addRequestProperty keeps both Cache-Control values instead of replacing the
                // first.
                conn.addRequestProperty("Cache-Control", "max-age=0")
                conn.useCaches = false
                conn.readTimeout = 60000
                conn.connectTimeout = 60000

                val os = conn.outputStream
                val writer = PrintWriter(OutputStreamWriter(os, "UTF-8"), true)
                val msg = JSONObject()
                msg.put("sub", "@self")
                val arr = JSONArray()
                arr.put("mobile.norrilin.net/services")
                msg.put("q", arr)
                // The JSON is written straight to the stream as bytes in the platform default
                // charset.
                os.write(msg.toString().toByteArray(), 0, msg.toString().toByteArray().size)
                os.flush()

                responseCode = conn.responseCode
                // For a non-200 code this status message stays in responseText and is what later
                // gets parsed.
                responseText = conn.responseMessage

                if (responseCode == 200) {
                    val `in` = BufferedReader(
                            InputStreamReader(conn.inputStream))
                    val response = StringBuffer()

                    var line = `in`.readLine()
                    while (line != null) {
                        response.append(line)
                        line = `in`.readLine()
                    }

                    `in`.close()

                    // Lines are joined without separators.
                    responseText = response.toString()
                }

            } finally {
                conn.disconnect()
            }
        } catch (e: Exception) {
            responseText = e.message
            // The listener gets an empty SecureAuthorizations and the last known code, which is -1
            // if no status was read.
            acasListener.networkRequestCompleted(SecureAuthorizations(), responseCode)
        }

        return null
    }

    private fun parseAcasText(acasText: String?, code: Int): SecureAuthorizations {

        val auth = SecureAuthorizations()

        // A null or non-JSON text yields an empty SecureAuthorizations.
        if (acasText == null) return auth

        val json: JSONObject

        try {
            json = JSONObject(acasText)
        } catch (e: Exception) {
            e.printStackTrace()
            // Response is not json
            return auth
        }


        // The success flag is true only for code 200.
        return NorrilinInitializer.activateServices(json, code == 200, auth)
    }

    override fun onPostExecute(o: Any?) {
        super.onPostExecute(o)

        val auth = parseAcasText(responseText, responseCode)

        acasListener.networkRequestCompleted(auth, responseCode)
    }

}
