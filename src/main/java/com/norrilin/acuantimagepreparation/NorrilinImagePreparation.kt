package com.norrilin.acuantimagepreparation

import android.content.Context
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Build
import android.util.Log
import com.norrilin.acuantcommon.initializer.SecureAuthorizations
import com.norrilin.acuantcommon.model.Credential
import com.norrilin.acuantcommon.model.Endpoints
import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantcommon.model.Image
import com.norrilin.acuantimagepreparation.background.EvaluateImageListener
import com.norrilin.acuantimagepreparation.background.EvaluationTask
import com.norrilin.acuantimagepreparation.model.NorrilinImage
import com.norrilin.acuantimagepreparation.model.CroppingData
import com.norrilin.acuantimagepreparation.model.DetectData
import com.norrilin.acuantimagepreparation.service.ConnectInitializationWS
import com.norrilin.acuantimagepreparation.service.InitializationListener
import kotlin.Pair

/** Standalone class for Image PreProcessing Functions
 * All methods are called directly on the singleton object
 */
object NorrilinImagePreparation {
    internal const val CAPTURE_TYPE_TAG = "captureType"
    internal var isInitializing = false
    internal var isInitialized = false
    private var isOzoneAllowed = false

    /** Evaluates the passed images properties to see if it is ready for submission
     * @param context the Context passed to the evaluation task
     * @param croppingData the data to crop and sign the image
     * @param listener the EvaluateImageListener to receive the result
     * @return AsyncTask to cancel if needed
     */
    fun evaluateImage(context: Context, croppingData: CroppingData,
                      listener: EvaluateImageListener): AsyncTask<String, String, String> {
        if (!isInitialized)
            throw IllegalStateException("Controller not initialized")
        return EvaluationTask(context, croppingData, listener).execute()
    }

    /**
     * Sign an NorrilinImage
     * @param context used to write the signed image
     * @param norrilinImage which image to sign
     * @return True if the image was signed successfully
     */
    internal fun sign(context: Context, norrilinImage: NorrilinImage): Boolean {
        if (!isInitialized)
            throw IllegalStateException("Controller not initialized")
        val signature = ImageProcessing.sign(norrilinImage)
        if (signature != null)
            return norrilinImage.writeToFile(context, signature)
        return false
    }

    /**
     * Verify an NorrilinImage's signature
     * @param norrilinImage which image to verify
     * @return True if the signature was verified
     */
    internal fun verify(norrilinImage: NorrilinImage): Boolean {
        if (!isInitialized)
            throw IllegalStateException("Controller not initialized")
        return ImageProcessing.verify(norrilinImage)
    }

    /** CropImage
     * @param data the CroppingData information for cropping the image
     * @return the cropped Image
     */
    fun crop(data: CroppingData?): Image {
        if (!isInitialized)
            throw IllegalStateException("Controller not initialized")
        return ImageProcessing.crop(data, Credential.get().auth.getProcessingMode())
    }

    /**
     * Crop image with timing
     * @param data the image data
     * @return Pair of Image and duration
     */
    internal fun cropDetailed(data: CroppingData?):  Pair<Image, Long> {
        if (!isInitialized)
            throw IllegalStateException("Controller not initialized")
        return ImageProcessing.cropDetailed(data, Credential.get().auth.getProcessingMode())
    }

    /**
     * Crop an image to an MRZ image
     * @param data The Cropping data to retrieve the jpgImage from
     * @param image the mrz information
     * @return the cropped Image
     */
    fun cropMrz(data: CroppingData?, image: Image?): Image {
        if (!isOzoneAllowed)
            throw IllegalStateException("Not authorized for Ozone")
        return if (data?.image != null) {
            ImageProcessing.cropMrz(DetectData(data.image!!), image)
        } else {
            val croppedImage = Image()
            croppedImage.error = Error(-7, "Could not crop image")
            croppedImage
        }
    }

    /**
     * Crop an image to an MRZ image
     * @param data The Detection data to retrieve the jpgImage from
     * @param image the mrz information
     * @return the cropped Image
     */
    fun cropMrz(data: DetectData, image: Image): Image {
        if (!isOzoneAllowed)
            throw IllegalStateException("Not authorized for Ozone")

        return ImageProcessing.cropMrz(data, image)
    }

    /** Detect
     * @param data the CroppingData containing the image to do detection
     * @return the resulting Image
     */
    @Deprecated("Use DetectData in place of CroppingData")
    fun detect(data: CroppingData?): Image {
        if (!isInitialized)
            throw IllegalStateException("Controller not initialized")
        return if (data?.image != null) {
            ImageProcessing.detect(DetectData(data.image!!))
        } else {
            val croppedImage = Image()
            croppedImage.error = Error(-7, "Could not crop image")
            croppedImage
        }
    }

    /** Detect
     * @param data the DetectData containing the image to do detection
     * @return the resulting Image
     */
    fun detect(data: DetectData): Image {
        if (!isInitialized)
            throw IllegalStateException("Controller not initialized")
        return ImageProcessing.detect(data)
    }

    /** Detect mrz crop image
     * @param data the CroppingData information containing the image to do detection
     * @return the Image
     */
    @Deprecated("Use DetectData in place of CroppingData")
    fun detectMrz(data: CroppingData?): Image {
        if (!isOzoneAllowed)
            throw IllegalStateException("Not authorized for Ozone")
        return if (data?.image != null) {
            ImageProcessing.detectMrz(DetectData(data.image!!))
        } else {
            val croppedImage = Image()
            croppedImage.error = Error(-7, "Could not crop image")
            croppedImage
        }
    }

    /** Detect mrz crop image
     * @param data the DetectData information containing the image to do detection
     * @return the Image
     */
    fun detectMrz(data: DetectData): Image {
        if (!isOzoneAllowed)
            throw IllegalStateException("Not authorized for Ozone")
        return ImageProcessing.detectMrz(data)
    }

    /** mrz Thresholding
     * @param data: Bitmap of the mrz image.
     */
    fun threshold(data: Bitmap?): Bitmap {
        if (!isOzoneAllowed)
            throw IllegalStateException("Not authorized for Ozone")
        return ImageProcessing.threshold(data)
    }

    /**
     * @param bitmap The bitmap to be resized
     * @param targetWidth The width to resize the bitmap to
     * @return The new bitmap with updated width
     */
    fun resize(bitmap: Bitmap, targetWidth: Int): Bitmap? {
        if (!isInitialized)
            throw IllegalStateException("Controller not initialized")
        return ImageProcessing.resize(bitmap, targetWidth)
    }

    /** Calculates a sharpness score of the passed bitmap
     * @param image the Bitmap to get a sharpness score of
     * @return int of sharpness
     */
    fun sharpness(image: Bitmap?): Int {
        if (!isInitialized)
            throw IllegalStateException("Controller not initialized")
        return ImageProcessing.sharpnessScore(image)
    }

    /**
     * Calculates a sharpness score of the passed bitmap with timing
     * @param image the image to get sharpness score of
     * @return A pair of sharpness and duration
     */
    internal fun sharpnessDetailed(image: Bitmap?): Pair<Int, Long> {
        if (!isInitialized)
            throw IllegalStateException("Controller not initialized")
        return ImageProcessing.sharpnessScoreDetailed(image)
    }

    /** Calculates a glare score of the passed bitmap
     * @param image the Bitmap to get a glare score of
     * @return int of glare
     */
    fun glare(image: Bitmap?): Int {
        if (!isInitialized)
            throw IllegalStateException("Controller not initialized")
        return ImageProcessing.glareScore(image)
    }

    /**
     * Calculates a glare score of the passed bitmap with timing
     * @param image the image to get glare score of
     * @return A pair of glare score and duration
     */
    internal fun glareDetailed(image: Bitmap?):  Pair<Int, Long> {
        if (!isInitialized)
            throw IllegalStateException("Controller not initialized")
        return ImageProcessing.glareScoreDetailed(image)
    }

    /** Calculates a moire score of the passed bitmap
     * @param image the Bitmap to get a moire score of
     * @return a pair of moire scores
     */
    internal fun moire(image: Bitmap?): Pair<Int, Int> {
        if (!isInitialized)
            throw IllegalStateException("Controller not initialized")
        return ImageProcessing.moireScore(image)
    }

    /**
     * Calculates a moire score of the passed bitmap with timing
     * @param image the image to get moire score of
     * @return A pair of moire score and duration
     */
    internal fun moireDetailed(image: Bitmap?):  Pair<Pair<Int, Int>, Long> {
        if (!isInitialized)
            throw IllegalStateException("Controller not initialized")
        return ImageProcessing.moireScoreDetailed(image)
    }

    /**
     * Gets the embedded cvml version
     * @return The embedded cvml version number
     */
    internal fun getCvmlVersion(): String {
        return ImageProcessing.getCvmlVersion()
    }

    /**
     * Init method for initializing authorizations
     * @param secureAuthorizations the authorizations
     */
    internal fun init(secureAuthorizations: SecureAuthorizations) {
        isOzoneAllowed = secureAuthorizations.ozoneAuth || secureAuthorizations.chipExtract
        isInitialized = secureAuthorizations.basicAuth
    }

    /** Initializes using the passed credentials
     * @param credential The username and password and subscription to be used to authenticate
     * @param listener The listener for receiving the results
     */
    @Synchronized
    @Deprecated("Should not be used, Instead use the ImageProcessorInitializer along with acuantcommons init methods")
    fun init(credential: Credential?, listener: InitializationListener) {
        if (!isInitialized) {
            credential?.let {
                isInitializing = true
                intialize(it, it.endpoints, listener)
            }
        } else if (isInitializing)
            listener.initializationFinished(Error(-4, "Initialization not finished"))
        else
            listener.initializationFinished(null)
    }

    private fun intialize(credential: Credential, endPoints: Endpoints, listener: InitializationListener) {
        val cWS = ConnectInitializationWS(credential.username, credential.password, credential.subscription,
                endPoints.idEndpoint)
        cWS.setListener(IntializeNetworkListener(listener,credential))
        if (Build.VERSION.SDK_INT >= 11)
            cWS.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        else
            cWS.execute()
    }

    internal fun callListener(listener: InitializationListener?, error: Error?) {
        isInitializing = false
        if (error != null)
            Log.e("Error Exception:", String.format("Failed to initialize, code: %d, description: %s", error.errorCode, error.errorDescription))
        if (listener != null)
            listener.initializationFinished(error)
    }
}
