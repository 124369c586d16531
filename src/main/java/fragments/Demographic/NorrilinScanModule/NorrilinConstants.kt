package fragments.Demographic.NorrilinScanModule

import android.graphics.Bitmap

/**
 * Hands the last captured document image to ConfirmationActivity; a Bitmap is too large for the
 * Intent that starts it.
 */
class NorrilinConstants {
    companion object {
        var image: Bitmap? = null
    }
}
