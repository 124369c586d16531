/*
 * Deletes a document instance by sending a DELETE to the id endpoint's
 * AssureIDService/Document/{id} path with the default headers. After the request, it tells an
 * optional DeleteListener whether the delete succeeded.
 */
package com.norrilin.acuantdocumentprocessing.service

import com.norrilin.acuantdocumentprocessing.service.listener.DeleteListener

import java.net.HttpURLConnection
import java.net.URL

internal class DeleteInstanceService(private val instanceID: String, private val deleteListener: DeleteListener?) : WebService() {

    override fun doInBackground(vararg objects: Any): Void? {
        var serviceUrl: String? = null
        try {
            serviceUrl = String.format(
                "%s/AssureIDService/Document/%s",
                credential!!.endpoints.idEndpoint,
                instanceID
            )

            val url = URL(serviceUrl)
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "DELETE"
            // The isHealthCard argument is omitted here, unlike the health-card services, so the
            // base class's default header set is used.
            setHeaders(connection)
            setResponse(connection)
        } catch (e: Exception) {
            // The exception is not rethrown; the outcome is judged only by responseCode in
            // onPostExecute.
            responseText = e.message
        }

        return null
    }

    override fun onPostExecute(aVoid: Void?) {
        super.onPostExecute(aVoid)
        if (deleteListener != null) {
            // Only 204 means success, and a null listener skips reporting entirely.
            if (responseCode == 204) {
                deleteListener.instanceDeleted(true)
            } else {
                deleteListener.instanceDeleted(false)
            }
        }
    }
}
