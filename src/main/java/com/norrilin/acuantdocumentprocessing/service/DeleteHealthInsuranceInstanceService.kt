/*
 * Deletes a health-card instance by sending a DELETE to the health endpoint, with the instance id
 * and subscription as query parameters and health-card headers. The result is reported to an
 * optional DeleteListener as a single true or false.
 */
package com.norrilin.acuantdocumentprocessing.service

import com.norrilin.acuantdocumentprocessing.service.listener.DeleteListener

import java.net.HttpURLConnection
import java.net.URL

internal class DeleteHealthInsuranceInstanceService(private val instanceID: String, private val deleteListener: DeleteListener?) : WebService() {

    override fun doInBackground(vararg objects: Any): Void? {
        var serviceUrl: String? = null
        try {
            serviceUrl = String.format(
                "%s/MedicalCard?instanceId=%s&subscriptionId=%s",
                credential!!.endpoints.healthEndpoint,
                instanceID,
                credential!!.subscription
            )
            val url = URL(serviceUrl)
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "DELETE"
            setHeaders(connection, isHealthCard = true)
            setResponse(connection)
        } catch (e: Exception) {
            responseText = e.message
        }

        return null
    }

    override fun onPostExecute(aVoid: Void?) {
        super.onPostExecute(aVoid)
        // A null listener means the delete runs with no callback.
        if (deleteListener != null) {
            // Only 204 counts as deleted; every other code, including the code left after an
            // exception, reports false.
            if (responseCode == 204) {
                deleteListener.instanceDeleted(true)
            } else {
                deleteListener.instanceDeleted(false)
            }
        }
    }
}
