package com.norrilin.acuantechipreader

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.os.AsyncTask

import com.norrilin.acuantcommon.initializer.SecureAuthorizations
import com.norrilin.acuantcommon.model.Credential
import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantechipreader.echipreader.NdefReaderTask
import com.norrilin.acuantechipreader.echipreader.NfcTagReadingListener
import com.norrilin.acuantechipreader.model.OzoneAuthRequest
import com.norrilin.acuantechipreader.service.OzoneAuthenticateService
import com.norrilin.acuantechipreader.service.OzoneAuthenticateServiceListener

import java.util.Locale

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

object NorrilinEchipReader {

    private const val MIME_TEXT_PLAIN = "text/plain"

    private var isOzoneAllowed = false
    private var isChipExtractAllowed = false

    /**
     * These flags gate every public entry point below.
     */
    internal fun init(secureAuthorizations: SecureAuthorizations) {
        isOzoneAllowed = secureAuthorizations.ozoneAuth
        isChipExtractAllowed = secureAuthorizations.chipExtract
    }

    /**
     * Listens for NFC to be tapped to a mobile device
     *
     * @param activity  Activity intent is called from.
     * @param nfcAdapter    NfcAdapter of mobile device
     */
    fun listenNfc(activity: Activity, nfcAdapter: NfcAdapter) {
        // Both flags stay false until init runs, so this throws before initialization or when
        // neither feature is authorized.
        if(!isOzoneAllowed && !isChipExtractAllowed) {
            throw IllegalStateException("Not initialized/not authorized for ozone")
        }
        // When NFC is switched off, nothing is registered and no error is raised.
        if(nfcAdapter.isEnabled){
            // Foreground dispatch routes matching tag intents to this activity while it is in
            // front; the tech list limits tech-discovered tags to IsoDep.
            nfcAdapter.enableForegroundDispatch(
                activity,
                PendingIntent.getActivity(
                    activity, 0,
                    activity.intent
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or
                                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED),
                    0),
                arrayOf(IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED),
                    IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED),
                    IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)),
                arrayOf(arrayOf(IsoDep::class.java.name))
            )
        }
    }

    /**
     * Reads the NFC tag with ozone authentication enabled.
     *
     * @param activity  Activity intent is called from
     * @param intent    Intent received from listenNFC()
     * @param credential    Credentials required for ozone authentication
     * @param docNumber Document Number
     * @param dob   Document date of birth
     * @param doe   Document date of Expiration
     * @param tagListener  Callback
     */
    fun readNfcTag(
        activity: Activity,
        intent: Intent,
        credential: Credential,
        docNumber: String,
        dob: String,
        doe: String,
        tagListener: NfcTagReadingListener
    ) {
        // Defaults to ozone authentication, so this overload needs the ozone authorization.
        readNfcTag(activity, intent, credential, docNumber, dob, doe, true, tagListener)
    }

    /**
     * Reads the NFC tag, optionally performing ozone authentication [performOzoneAuthentication]
     *
     * @param activity  Activity intent is called from
     * @param intent    Intent received from listenNFC()
     * @param credential    Credentials required for ozone authentication
     * @param docNumber Document Number
     * @param dob   Document date of birth
     * @param doe   Document date of Expiration
     * @param performOzoneAuthentication    true : ozone auth occurs.
     *                                      false : ozone auth does not occur.
     * @param tagListener  Callback
     */
    fun readNfcTag(
        activity: Activity,
        intent: Intent,
        credential: Credential,
        docNumber: String,
        dob: String,
        doe: String,
        performOzoneAuthentication: Boolean,
        tagListener: NfcTagReadingListener
    ) {
        // Each mode needs its own authorization: ozone mode needs ozoneAuth, plain extraction
        // needs chipExtract.
        if(performOzoneAuthentication && !isOzoneAllowed) {
            throw IllegalStateException("Not initialized/not authorized for ozone")
        }
        if(!performOzoneAuthentication && !isChipExtractAllowed) {
            throw IllegalStateException("Not initialized/not authorized for chip extraction without authentication")
        }

        // The decryption key is built from these values. dob and doe must be exactly 6 characters
        // each. A doc number that is empty after trimming spaces and control characters also fails
        // with -62 before the intent is examined.
        if(docNumber.trim { it <= ' ' } == "" || dob.length != 6 || doe.length != 6) {
            tagListener.tagReadFailed(
                Error(
                    -62,
                    "Decryption key formatted incorrectly. Check DOB, DOE, and doc number."
                )
            )
            return
        }

        val action = intent.action

        // NDEF intents are read only when their MIME type is text/plain; any other type reports
        // -61.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED == action){
            if (MIME_TEXT_PLAIN == intent.type) {
                val tag = intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)
                NdefReaderTask(
                    activity,
                    credential,
                    docNumber,
                    dob,
                    doe,
                    performOzoneAuthentication,
                    tagListener
                ).execute(tag)
            } else {
                tagListener.tagReadFailed(
                    Error(
                        -61,
                        "Tag Tech list was null. Most likely means unsupported passport/not a passport"
                    )
                )
            }
        } else if (NfcAdapter.ACTION_TECH_DISCOVERED == action){
            val tag = intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)
            if(tag != null){
                val isoTechExists = tag.techList.find{
                    it == (IsoDep::class.java.name)
                }
                if(isoTechExists != null){
                    NdefReaderTask(
                        activity,
                        credential,
                        docNumber,
                        dob,
                        doe,
                        performOzoneAuthentication,
                        tagListener
                    ).execute(tag)
                }
            }
            else{
                // No tag in the intent reports -61.
                tagListener.tagReadFailed(
                    Error(
                        -61,
                        "Tag Tech list was null. Most likely means unsupported passport/not a passport"
                    )
                )
            }
        } else {
            // Any other action, including ACTION_TAG_DISCOVERED, is reported as -61 rather than
            // read.
            tagListener.tagReadFailed(
                Error(
                    -61,
                    "Tag Tech list was null. Most likely means unsupported passport/not a passport"
                )
            )
        }
    }

    /**
     * Service that calls ozone authentication separately from chip extraction.
     *
     * @param request  Ozone authentication request
     * @param listener   Callback
     */
    fun authenticate(
        request: OzoneAuthRequest,
        listener: OzoneAuthenticateServiceListener
    ) {
        if(!isOzoneAllowed) {
            throw IllegalStateException("Not initialized/not authorized for ozone")
        }
        // Runs on the shared thread pool, so it can overlap other AsyncTasks instead of waiting
        // behind them on the serial default executor.
        OzoneAuthenticateService(
            request,
            listener
        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Parses chip_position.xml to determine the location of the chip in electronic passports
     * based on the country.
     *
     * @param context   Context used to read the asset and strings
     * @param countryCode   Country code. 3-character string
     *
     * @return Chip position as a string
     */
    fun getPositionOfChip(context: Context, countryCode: String): String {
        if(!isOzoneAllowed && !isChipExtractAllowed) {
            throw IllegalStateException("Not initialized/not authorized for ozone")
        }
        // Only 3-character codes are looked up; any other length returns "unknown" without opening
        // the asset.
        if(countryCode.length != 3){
            return context.getString(R.string.unknown)
        }

        // Tag names are compared case-sensitively, so the code is uppercased to match them; for
        // example "usa" looks up "USA".
        val upperCountryCode = countryCode.toUpperCase(Locale.getDefault())

        try {
            val `is` = context.assets.open("chip_position.xml")

            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = true
            val xpp = factory.newPullParser()

            xpp.setInput(`is`, "UTF-8")

            var currentCountry = ""
            var eventType = xpp.nextToken()
            var countryIsSupported = false

            var chipPosition = context.getString(R.string.unknown)

            // Stops at the first text event inside a tag whose name equals the code, so the first
            // match in the file wins. If nothing matches, chipPosition stays "unknown".
            while (!countryIsSupported && eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    // The current tag name is the candidate country code for the text that
                    // follows.
                    XmlPullParser.START_TAG -> currentCountry = xpp.name
                    XmlPullParser.TEXT -> {
                        if (currentCountry == upperCountryCode) {
                            countryIsSupported = true
                            chipPosition = xpp.text
                        }
                    }
                }
                eventType = xpp.nextToken()
            }
            return chipPosition

        } catch (e: Exception) {
            e.printStackTrace()
            return context.getString(R.string.unknown)
        }
    }
}
