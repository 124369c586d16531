package fragments.Demographic.models

import android.graphics.Bitmap

/**
 * The result of the last processed ID / health card scan: its images and the data read from it.
 */
object ProcessedData {
    var frontImage: Bitmap? = null
    var backImage: Bitmap? = null
    var faceImage: Bitmap? = null
    var signImage: Bitmap? = null
    var dateOfBirth: String? = null
    var dateOfExpiry: String? = null
    var documentNumber: String? = null
    var isHealthCard = false
    var formattedString: String? = null

    fun cleanup() {
        frontImage = null
        backImage = null
        faceImage = null
        signImage = null
        dateOfBirth = null
        dateOfExpiry = null
        documentNumber = null
        isHealthCard = false
        formattedString = null
    }
}
