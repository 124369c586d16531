/*
 * Shared constants: a debug flag, two string keys, and the audio and ECG sampling rates.
 */
package util.eko

object GlobalConstants {
    const val DEBUG = true
    const val UNKNOWN_DEVICE = "UNKNOWN_DEVICE"
    const val BUNDLE_PARAMS = "BUNDLE_PARAMS"
    const val AUDIO_SAMPLING_RATE = 4000
    const val ECG_SAMPLING_RATE = 500
}
