/*
 * Asks the document service to create a processing instance and hands the new instance id, or an
 * error, to a CreateInstanceListener. The constructor reads the shared credential and its
 * processing mode. doInBackground builds a JSON body from the IdOptions, the device make and model
 * and that mode, then POSTs it to the id endpoint. onPostExecute runs after doInBackground, reads
 * the responseCode and responseText left by the base-class request helpers, and calls the listener
 * once on either path.
 */
package com.norrilin.acuantdocumentprocessing.service

import android.os.Build

import com.norrilin.acuantcommon.model.Credential
import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantcommon.type.ProcessingMode
import com.norrilin.acuantdocumentprocessing.model.IdOptions
import com.norrilin.acuantdocumentprocessing.service.listener.CreateInstanceListener

import java.net.HttpURLConnection
import java.net.URL

internal class ConnectCreateInstaceService(
    private val idOptions: IdOptions,
    private val createInstanceListener: CreateInstanceListener
) : WebService() {

    private val mode: ProcessingMode

    private val isOnlyExtractionMode: Boolean
        get() = mode == ProcessingMode.Default || mode == ProcessingMode.DataCapture

    init {
        credential = Credential.get()
        // The !! throws if Credential.get() returned null, so the service cannot be constructed
        // without a credential; the mode is read once here and stays fixed for this service
        // object.
        mode = credential!!.secureAuthorizations.processingMode
    }

    override fun doInBackground(vararg objects: Any): Void? {
        var serviceUrl: String? = null
        try {
            // ProcessMode starts at 1, Authentication mode raises it to 2, and a health card sets
            // it back to 1 in any mode; for example, Authentication with a health card sends 1.
            var processMode = 1

            if (mode == ProcessingMode.Default) {
                if (!isOnlyExtractionMode) {
                    processMode = 2
                }
            } else if (mode == ProcessingMode.Authentication) {
                processMode = 2
            }
            if (idOptions.isHealthCard) {
                processMode = 1
            }

            // The body is assembled by hand, so the sensitivity labels are inserted unquoted and
            // the health-card flag makes ImageCroppingExpectedSize 1 instead of 0.
            val json = "{" +
                    "\"AuthenticationSensitivity\": " + idOptions.authenticationSensitivity.label + "," +
                    "\"TamperSensitivity\": " + idOptions.tamperSensitivity.label + "," +
                    "\"ClassificationMode\": 0," +
                    "\"Device\": {" +
                       "\"HasContactlessChipReader\": false," +
                       "\"HasMagneticStripeReader\": false," +
                       "\"SerialNumber\": \"Android SDK 11.4.16\"," +
                       "\"Type\": {" +
                         "\"Manufacturer\": \"" + Build.MANUFACTURER + "\"," +
                         "\"Model\": \"" + Build.MODEL + "\"," +
                         "\"SensorType\": 3" +
                       "}" +
                    "}," +
                    "\"ImageCroppingExpectedSize\": " + (if (idOptions.isHealthCard) 1 else 0) + "," +
                    "\"ImageCroppingMode\": 0," +
                    "\"ManualDocumentType\": null,"+
                    "\"ProcessMode\": " + processMode + "," +
                    "\"SubscriptionId\": \"" + credential!!.subscription + "\"" +
                    "}"

            serviceUrl = String.format("%s/AssureIDService/Document/Instance", credential!!.endpoints.idEndpoint)
            val url = URL(serviceUrl)
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            setHeaders(connection, isHealthCard = idOptions.isHealthCard)
            setPayload(connection, json)
            // The header, payload and response steps must run in this order on the same
            // connection.
            setResponse(connection)
        } catch (e: Exception) {
            // Failures are not rethrown; the message replaces responseText, and onPostExecute
            // still runs and decides by responseCode alone.
            responseText = e.message
        }

        return null
    }

    override fun onPostExecute(aVoid: Void?) {
        super.onPostExecute(aVoid)
        // Only 201 counts as success; any other code gives the listener a null id and Error -13.
        if (responseCode == 201) {

            // the instance id is returned wrapped in quotes
            if (responseText != null) {
                // Strips the first and last characters, so a body of "abc" in quotes becomes abc.
                responseText = responseText!!.substring(1, responseText!!.length - 1)
            }
            createInstanceListener.instanceCreated(responseText, null)

        } else {
            val error = Error(-13, "Could not create connect Instance")

            createInstanceListener.instanceCreated(null, error)

        }
    }
}
