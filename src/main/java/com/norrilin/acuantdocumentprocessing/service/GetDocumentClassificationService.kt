/*
 * Requests the classification of a document instance with a GET on its Classification path and
 * reports the outcome to a DocumentClassificationListener. onPostExecute parses the body as JSON
 * into a Classification. The listener is called once, with a success flag, the result if one was
 * parsed, and an error when classification fails.
 */
package com.norrilin.acuantdocumentprocessing.service

import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantdocumentprocessing.model.Classification
import com.norrilin.acuantdocumentprocessing.service.listener.DocumentClassificationListener

import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONException
import org.json.JSONObject

internal class GetDocumentClassificationService(
    private val instanceID: String,
    private val documentClassificationListener: DocumentClassificationListener
) : WebService() {

    override fun doInBackground(vararg objects: Any): Void? {
        var serviceUrl: String? = null
        try {
            serviceUrl = String.format(
                "%s/AssureIDService/Document/%s/Classification",
                credential!!.endpoints.idEndpoint,
                instanceID
            )
            val url = URL(serviceUrl)
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            setHeaders(connection)
            // This step must finish before onPostExecute, which reads responseCode and
            // responseText.
            setResponse(connection)
        } catch (e: Exception) {
            responseText = e.message
        }

        return null
    }

    override fun onPostExecute(aVoid: Void?) {
        super.onPostExecute(aVoid)
        // The null check on responseText makes the !! below safe from a null body; a 200 with no
        // text falls to the -20 branch.
        if (responseCode == 200 && responseText != null) {
            val jsonObject: JSONObject

            try {
                jsonObject = JSONObject(responseText!!)
                val result = Classification.initWithJsonObject(jsonObject)
                // A Class of 0 means the service returned a classification but no document class.
                // That case is reported as a failure that still carries the parsed result together
                // with Error -20.
                if (result.type.Class == 0) {
                    val error = Error(-20, "Could not classify document")
                    documentClassificationListener.documentClassified(false, result, error)
                } else {
                    documentClassificationListener.documentClassified(true, result, null)
                }
            } catch (e: JSONException) {
                val error = Error(-6, "Invalid Json response")
                documentClassificationListener.documentClassified(false, null, error)
            }

        } else {
            // A non-200 code, or a missing body, gives Error -20 with no result.
            val error = Error(-20, "Could not classify document")
            documentClassificationListener.documentClassified(false, null, error)
        }

    }
}
