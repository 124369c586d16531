/*
 * Uploads one side of an ID image to a document instance and then chains follow-up requests based
 * on the side and the response. Image bytes come either from IdData.image, a Bitmap that
 * WebService compresses to JPEG, or from EvaluatedImageData.imageBytes, which are sent unchanged.
 * doInBackground runs the upload and stores the status. onPostExecute then either calls the
 * UploadImageListener directly or starts a classification or barcode-upload task that calls it
 * later. Health-card uploads skip all chaining.
 */
package com.norrilin.acuantdocumentprocessing.service

import android.os.AsyncTask

import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantcommon.type.CardSide
import com.norrilin.acuantdocumentprocessing.model.Classification
import com.norrilin.acuantdocumentprocessing.model.EvaluatedImageData
import com.norrilin.acuantdocumentprocessing.model.IdData
import com.norrilin.acuantdocumentprocessing.model.IdOptions
import com.norrilin.acuantdocumentprocessing.service.listener.DocumentClassificationListener
import com.norrilin.acuantdocumentprocessing.service.listener.UploadImageListener

import java.net.HttpURLConnection
import java.net.URL

internal class UploadImageService : WebService {

    private val side: CardSide
    private val instanceID: String
    private val idData: IdData
    private val uploadImageListener: UploadImageListener
    private val isRetrying: Boolean
    /**
     * Set only by the second constructor; when non-null it supplies both the payload and the
     * barcode used after upload.
     */
    private var imageData: EvaluatedImageData? = null
    private val isHealthCard: Boolean

    constructor(
        options: IdOptions,
        instanceID: String,
        idData: IdData,
        uploadImageListener: UploadImageListener
    ) {
        this.instanceID = instanceID
        this.idData = idData
        this.uploadImageListener = uploadImageListener

        this.side = options.cardSide
        this.isRetrying = options.isRetrying
        this.isHealthCard = options.isHealthCard
    }

    /**
     * Passes a fresh IdData() so idData is never null; imageData then takes precedence in
     * doInBackground.
     */
    constructor(
        options: IdOptions,
        instanceID: String,
        imageData: EvaluatedImageData,
        uploadImageListener: UploadImageListener
    ) : this(options, instanceID, IdData(), uploadImageListener) {
        this.imageData = imageData
    }

    override fun doInBackground(vararg objects: Any?): Void? {
        try {

            // Back maps to 1 and every other side to 0. For example, Front with instance "abc"
            // gives ".../Document/abc/Image?side=0&light=0".
            val cardSide = if (side === CardSide.Back) 1 else 0
            val uploadUrl = String.format(
                    "%s/AssureIDService/Document/%s/Image?side=%s&light=0",
                    credential!!.endpoints.idEndpoint, this.instanceID, cardSide
            )
            // setup connection
            val conn = URL(uploadUrl).openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            // A retry sends the same URL with PUT instead of POST.
            if (isRetrying) {
                conn.requestMethod = "PUT"
            }
           // isHealthCard is passed through to the Authorization header builder.
           this.setHeaders(conn, "image/jpeg", this.isHealthCard)
            if (imageData == null) {
                this.setPayloadImage(conn, this.idData.image)
            } else {
                this.setPayloadImage(conn, imageData!!.imageBytes)
            }

            this.setResponse(conn)
        } catch (e: Exception) {
            this.responseText = e.message
        }

        return null
    }

    override fun onPostExecute(o: Void?) {
        super.onPostExecute(o)

        // Health cards accept only 201 for any side and never classify or upload a barcode.
        if (this.isHealthCard) {
            if (responseCode == HttpURLConnection.HTTP_CREATED) {
                uploadImageListener.imageUploaded(null, null)
            } else {
                val e = Error(-14, "Could not upload image to connect instance")
                uploadImageListener.imageUploaded(e, null)
            }
        } else {
            if (side === CardSide.Front) {
                // The front side accepts 204 as well as 201.
                if (responseCode == HttpURLConnection.HTTP_CREATED || responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                    // The listener is not called until classification returns. The classification
                    // is passed along even when it failed, together with its error.
                    this.getClassification(
                        this.instanceID,
                        object : DocumentClassificationListener {
                            override fun documentClassified(
                                success: Boolean,
                                classification: Classification?,
                                error: Error?
                            ) {
                                if (success) {
                                    uploadImageListener.imageUploaded(null, classification)
                                } else {
                                    // this case will only be caught if something goes wrong with
                                    // classification but still uploads image
                                    uploadImageListener.imageUploaded(error, classification)
                                }
                            }
                        })
                } else {
                    val e = Error(-14, "Could not upload image to connect instance")
                    uploadImageListener.imageUploaded(e, null)
                }
            } else if (side === CardSide.Back && idData.barcodeString == null) {
                if (responseCode == HttpURLConnection.HTTP_CREATED) {
                    uploadImageListener.imageUploaded(null, null)
                } else {
                    val e = Error(-14, "Could not upload image to connect instance")
                    uploadImageListener.imageUploaded(e, null)
                }
            } else if (side === CardSide.Back && ((idData.barcodeString != null && idData.barcodeString!!.trim { it <= ' ' } != "")
                || imageData != null && imageData!!.barcodeString != null && imageData!!.barcodeString!!.trim { it <= ' ' } != "")
            ) {
                // Reached for a back image with a non-blank barcode. After 201 the barcode task
                // reports to uploadImageListener through its adapter constructor, with a null
                // classification.
                if (responseCode == HttpURLConnection.HTTP_CREATED) {
                    if (imageData == null) {
                        this.uploadBarcodeString(
                            this.instanceID,
                            idData.barcodeString!!,
                            uploadImageListener
                        )
                    } else {
                        // Re-checked because the branch condition may have matched on idData's
                        // barcode rather than imageData's.
                        if (imageData!!.barcodeString != null) {
                            this.uploadBarcodeString(
                                this.instanceID,
                                imageData!!.barcodeString!!,
                                uploadImageListener
                            )
                        }
                    }

                } else {
                    val e = Error(-14, "Could not upload image to connect instance")
                    uploadImageListener.imageUploaded(e, null)
                }
            }
        }
    }

    /**
     * THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queueing
     * behind them on the default serial executor.
     */
    private fun getClassification(
        instanceID: String,
        listener: DocumentClassificationListener
    ) {
        GetDocumentClassificationService(instanceID, listener)
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    private fun uploadBarcodeString(
        instanceID: String,
        barcode: String,
        listener: UploadImageListener
    ) {
        UploadBarcodeStringService(instanceID, barcode, listener)
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }
}
