/*
 * Fetches the extracted health-card data for an instance with a GET to the health endpoint,
 * passing the subscription and instance id as query parameters and using health-card headers. On
 * 200, it builds a HealthInsuranceCardResult from the response text and the same instance id.
 * Otherwise, it reports a ProcessingResult carrying Error -19, so the GetDataListener always gets
 * one result.
 */
package com.norrilin.acuantdocumentprocessing.service

import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantdocumentprocessing.model.HealthInsuranceCardResult
import com.norrilin.acuantdocumentprocessing.model.ProcessingResult
import com.norrilin.acuantdocumentprocessing.service.listener.GetDataListener

import java.net.HttpURLConnection
import java.net.URL

internal class HealthInsuranceGetDataService(private val instanceID: String, private val getDataListener: GetDataListener) : WebService() {

    override fun doInBackground(vararg objects: Any): Void? {
        var serviceUrl: String? = null
        try {
            // The query puts subscriptionId first, the reverse of the order in
            // DeleteHealthInsuranceInstanceService; named query parameters do not depend on their
            // order.
            serviceUrl = String.format(
                "%s/MedicalCard?subscriptionId=%s&instanceId=%s",
                credential!!.endpoints.healthEndpoint,
                credential!!.subscription,
                instanceID
            )
            val url = URL(serviceUrl)
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            setHeaders(connection, isHealthCard = true)
            setResponse(connection)
        } catch (e: Exception) {
            // The exception message is stored as responseText, and the error path below does not
            // use it.
            responseText = e.message
        }

        return null
    }

    override fun onPostExecute(aVoid: Void?) {
        super.onPostExecute(aVoid)
        if (responseCode == 200) {
            // The instance id is passed along with the body.
            val result = HealthInsuranceCardResult.initWithJsonString(responseText, instanceID)
            getDataListener.processingResultReceived(result)
        } else {
            val error = Error(-19, "Could not get health card data")
            // The listener receives a non-null result even on failure, with its error field set.
            val result = ProcessingResult()
            result.error = error
            getDataListener.processingResultReceived(result)
        }
    }
}
