/*
 * Fetches the processed data of a document instance with a GET on the same Document/{id} path that
 * DeleteInstanceService uses. It always hands the GetDataListener one result: on status 200 it
 * passes an IDResult parsed from the response text. On any other status it passes a plain
 * ProcessingResult that carries Error -16.
 */
package com.norrilin.acuantdocumentprocessing.service

import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantdocumentprocessing.model.IDResult
import com.norrilin.acuantdocumentprocessing.model.ProcessingResult
import com.norrilin.acuantdocumentprocessing.service.listener.GetDataListener

import java.net.HttpURLConnection
import java.net.URL

internal class GetDataService(private val instanceID: String, private val getDataListener: GetDataListener) : WebService() {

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
            connection.requestMethod = "GET"
            setHeaders(connection)
            setResponse(connection)
        } catch (e: Exception) {
            // After an exception, responseText holds the exception message instead of a server
            // body.
            responseText = e.message
        }

        return null
    }

    override fun onPostExecute(aVoid: Void?) {
        super.onPostExecute(aVoid)
        // Parsing is attempted only on 200; the response text is passed as is, possibly null, to
        // IDResult.initWithJsonString.
        if (responseCode == 200) {
            val result = IDResult.initWithJsonString(responseText)
            getDataListener.processingResultReceived(result)
        } else {
            val error = Error(-16, "Could not get connect image data")
            // The error path still delivers a ProcessingResult object, so the listener always gets
            // a non-null result and must check its error field.
            val result = ProcessingResult()
            result.error = error
            getDataListener.processingResultReceived(result)
        }
    }
}
