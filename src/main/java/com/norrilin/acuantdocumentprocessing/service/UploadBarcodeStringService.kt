/*
 * Sends a barcode string as the body of a POST to the document instance's Data endpoint on a
 * background thread, then reports the result to a listener on the main thread. The constructor
 * that takes an UploadImageListener wraps it, so image-upload callers get the barcode result
 * through imageUploaded with no classification. doInBackground builds the request with the
 * WebService helpers and stores the status, and onPostExecute maps it to success or an error.
 */
package com.norrilin.acuantdocumentprocessing.service

import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantdocumentprocessing.service.listener.UploadBarcodeListener
import com.norrilin.acuantdocumentprocessing.service.listener.UploadImageListener

import java.net.HttpURLConnection
import java.net.URL

internal class UploadBarcodeStringService : WebService {

    private val instanceID: String
    private val barcodeString: String
    private val uploadBarcodeListener: UploadBarcodeListener


    /**
     * Adapter constructor: it forwards the barcode result to
     * uploadImageListener.imageUploaded(error, null).
     */
    constructor(instanceID: String, barcodeString: String, uploadImageListener: UploadImageListener) : this(
        instanceID,
        barcodeString,
        object : UploadBarcodeListener {
            override fun barcodeUploaded(error: Error?) {
                uploadImageListener.imageUploaded(error, null)
            }
        })

    constructor(instanceID: String, barcodeString: String, uploadBarcodeListener: UploadBarcodeListener) {
        this.instanceID = instanceID
        this.barcodeString = barcodeString
        this.uploadBarcodeListener = uploadBarcodeListener
    }

    override fun doInBackground(vararg objects: Any?): Void? {
        try {
            // A blank or whitespace-only barcode skips the network call, and responseCode 400
            // makes onPostExecute report the error; for example "  \n" trims to "".
            if (barcodeString.trim { it <= ' ' } == "") {
                responseCode = 400
                return null
            }
            // With idEndpoint "E" and instance "abc" this gives
            // "E/AssureIDService/Document/abc/Data?type=0".
            val uploadUrl =
                String.format("%s/AssureIDService/Document/%s/Data?type=0", credential!!.endpoints.idEndpoint, this.instanceID)
            // setup connection
            val conn = URL(uploadUrl).openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
             this.setHeaders(conn, "image/jpeg")
            this.setPayload(conn, barcodeString)

            this.setResponse(conn)
        } catch (e: Exception) {
            // Any exception, including a null credential hitting !!, is kept only as text.
            // responseCode stays -1 unless setResponse already set it, so onPostExecute reports
            // the error.
            this.responseText = e.message
        }

        return null
    }

    override fun onPostExecute(o: Void?) {
        super.onPostExecute(o)

        // Only 201 Created counts as success here.
        if (responseCode == HttpURLConnection.HTTP_CREATED) {
            uploadBarcodeListener.barcodeUploaded(null)
        } else {
            val error = Error(-15, "Could not upload barcode to connect instance")
            uploadBarcodeListener.barcodeUploaded(error)
        }
    }
}
