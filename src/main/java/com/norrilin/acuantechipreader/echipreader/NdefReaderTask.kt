/*
 * Reads an ICAO e-passport chip over NFC in a background AsyncTask and reports the outcome to a
 * listener. doInBackground opens an IsoDep connection and runs Basic Access Control. readFiles
 * then reads the SOD, the COM and every data group that COM lists, through readDgFile. Each file's
 * raw bytes go into NfcData and the parsed jmrtd object goes into InternalNfcData. Afterwards the
 * DG2 face is decoded, each data group's digest is checked against the SOD hashes, and an Ozone
 * check is optionally requested. Status, success and failure callbacks are posted to the
 * activity's UI thread only while the activity is still reachable.
 */
package com.norrilin.acuantechipreader.echipreader

import android.app.Activity
import android.graphics.Bitmap
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.os.AsyncTask
import android.util.Base64
import android.util.Log

import com.norrilin.acuantcommon.model.Credential
import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantechipreader.NorrilinEchipReader
import com.norrilin.acuantechipreader.helper.NfcUtils
import com.norrilin.acuantechipreader.model.InternalNfcData
import com.norrilin.acuantechipreader.model.NfcData
import com.norrilin.acuantechipreader.model.OzoneAuthRequest
import com.norrilin.acuantechipreader.model.OzoneAuthResult
import com.norrilin.acuantechipreader.service.OzoneAuthenticateServiceListener

import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Arrays

import net.sf.scuba.smartcards.CardService
import net.sf.scuba.smartcards.CardServiceException

import org.jmrtd.BACKey
import org.jmrtd.PassportService
import org.jmrtd.lds.LDSFileUtil
import org.jmrtd.lds.SODFile
import org.jmrtd.lds.icao.COMFile
import org.jmrtd.lds.icao.DG11File
import org.jmrtd.lds.icao.DG12File
import org.jmrtd.lds.icao.DG14File
import org.jmrtd.lds.icao.DG15File
import org.jmrtd.lds.icao.DG1File
import org.jmrtd.lds.icao.DG2File
import org.jmrtd.lds.icao.DG3File
import org.jmrtd.lds.icao.DG4File
import org.jmrtd.lds.icao.DG5File
import org.jmrtd.lds.icao.DG6File
import org.jmrtd.lds.icao.DG7File
import org.jmrtd.protocol.EACCAResult

/**
 * The document number and the two dates build the BAC key, so they must match the chip's MRZ. A
 * null listener turns every callback into a no-op. doInBackground returns null in every path, so
 * results reach callers only through the listener.
 */
class NdefReaderTask(activity: Activity, private val credential: Credential, private val documentNumber: String,
                     private val dateOfBirth: String, private val dateOfExpiry: String,
                     private val performOzoneAuth: Boolean, private val listener: NfcTagReadingListener?)
    : AsyncTask<Tag, Void, String>() {

    /**
     * Held weakly so the running task does not keep the activity alive; once it is collected,
     * every later callback is silently dropped.
     */
    private val contextActivity: WeakReference<Activity> = WeakReference(activity)
    /**
     * Assigned at the start of each doInBackground run; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var bacKey: BACKey
    private var chipAuthenticationResult: EACCAResult? = null

    companion object {
        private val TAG = NdefReaderTask::class.java.toString()
    }

    init {
        Log.d(TAG, "Initialized")
    }

    /**
     * The image and both signing flags are written into cardDetails on the calling thread before
     * the listener sees the object on the UI thread.
     */
    private fun callListenerAfterSuccess(cardDetails: NfcData, image: Bitmap?, ozoneResult: OzoneAuthResult) {
        val activity = contextActivity.get()
        cardDetails.image = image
        cardDetails.isPassportCountrySigned = ozoneResult.isCountrySigned
        cardDetails.isPassportSigned = ozoneResult.isDocumentSigned

        activity?.runOnUiThread { listener?.tagReadSucceeded(cardDetails) }
    }

    /**
     * Every failure uses code -60. A null message, as sent by the catch-all in doInBackground,
     * becomes the generic connection-or-key text.
     */
    private fun callListenerAfterFailure(message: String?) {
        val activity = contextActivity.get()
        activity?.runOnUiThread { listener?.tagReadFailed(Error(-60, message ?: "Error reading eChip. Connection lost to passport or incorrect key.")) }
    }

    private fun callListenerWithUpdate(status: String) {
        val activity = contextActivity.get()
        activity?.runOnUiThread { listener?.tagReadStatus(status) }
    }

    /**
     * Steps run in order: BAC, DG1, all files named in COM, face decode, hash check, then the
     * Ozone request or a direct success. Any exception in these steps ends in a single failure
     * callback.
     */
    override fun doInBackground(vararg params: Tag): String? {
        Log.d(TAG, "Reading NFC")
        val thread = Thread.currentThread()
        thread.priority = Thread.MAX_PRIORITY
        var inputStream: InputStream? = null
        var service: PassportService? = null
        chipAuthenticationResult = null
        try {
            bacKey = BACKey(documentNumber, dateOfBirth, dateOfExpiry)

            val tag = params[0]
            // IsoDep.get yields null when the tag does not support ISO-DEP, and the failure
            // message then names the tag's technologies instead.
            val isoDep = IsoDep.get(tag)
            if (isoDep == null) {
                val techList = tag.techList
                var techListString = StringBuilder()
                if (techList?.isNotEmpty() == true) {
                    for (tech in techList) {
                        techListString.append(tech).append(" ")
                    }
                    // Each tech is appended with a trailing space, and trim drops the last one:
                    // ["NfcA", "Ndef"] gives "NfcA Ndef".
                    techListString = StringBuilder(techListString.toString().trim())
                }
                if (techListString.isEmpty()) {
                    callListenerAfterFailure("The e-Chip is not supported")
                } else {
                    callListenerAfterFailure("The e-Chip ($techListString) is not supported")
                }

                return null
            }
            callListenerWithUpdate("Performing basic access control. . .")

            val cardService = CardService.getInstance(isoDep)
            // 256 * 256 evaluates to 65536; this and 224 are the size limits passed to jmrtd's
            // PassportService.
            service = PassportService(cardService, 256 * 256, 224, true, false)
            // The order matters: the session must be open and the applet selected before BAC, and
            // BAC must succeed before any file can be read. A wrong key makes doBAC throw, and the
            // outer catch reports the default message.
            service.open()
            service.sendSelectApplet(false)
            service.doBAC(bacKey)

            // DG1 is read here to build NfcData. If COM lists DG1, readFiles reads it again, which
            // stores its raw bytes and replaces dg1File.
            inputStream = service.getInputStream(PassportService.EF_DG1) // Raw stream
            callListenerWithUpdate("Reading data group 1. . .")
            val dg1File = LDSFileUtil.getLDSFile(PassportService.EF_DG1, inputStream) as DG1File

            val cardDetails = NfcData(dg1File)

            val internalNfcData = InternalNfcData()
            internalNfcData.dg1File = dg1File

            // This must run before checkHashes, which needs both the raw bytes in cardDetails and
            // the parsed SOD in internalNfcData.
            readFiles(service, cardDetails, internalNfcData)

            callListenerWithUpdate("Reading face image. . .")
            // The result is null when DG2 was not read or holds no face image.
            val faceImage = faceImage(internalNfcData.dg2File)
            callListenerWithUpdate("Reading signature. . .")
            callListenerWithUpdate("Passport chip read.\n\nVerifying data and authenticity.")
            // A hash failure or exception does not stop the flow; it only marks the data invalid.
            try {
                cardDetails.isPassportDataValid = checkHashes(cardDetails, internalNfcData)
            } catch (ex: Exception) {
                ex.printStackTrace()
                cardDetails.isPassportDataValid = false
            }

            // The request is built even when Ozone is off, so a missing DG1 still sends the task
            // to the failure path through getMrzCharacters.
            val ozoneAuthRequest = OzoneAuthRequest(credential, getMrzCharacters(internalNfcData), getSODFile(cardDetails))
            if (performOzoneAuth) {
                callListenerWithUpdate("Performing Ozone Validation. . .")
                // The outcome is delivered only through this listener: success merges the Ozone
                // flags into cardDetails, and failure prefixes the service's description.
                NorrilinEchipReader.authenticate(ozoneAuthRequest, object : OzoneAuthenticateServiceListener {
                    override fun onSuccess(result: OzoneAuthResult) {
                        callListenerAfterSuccess(cardDetails, faceImage, result)
                    }

                    override fun onFailed(error: Error) {
                        callListenerAfterFailure("Ozone failed: " + error.errorDescription)
                    }
                })
            } else {
                // With Ozone off, both signing flags are set to NOT_PERFORMED.
                callListenerAfterSuccess(cardDetails, faceImage, OzoneAuthResult(NfcData.OzoneResultStatus.NOT_PERFORMED, NfcData.OzoneResultStatus.NOT_PERFORMED))
            }

        } catch (e: Exception) {
            e.printStackTrace()
            callListenerAfterFailure(null)
        } finally {
            try {
                inputStream?.close()
                service?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    /**
     * NO_WRAP produces one unbroken Base64 line with no newline characters.
     */
    private fun getSODFile(nfcData: NfcData): String {
        return String(Base64.encode(nfcData.sod, Base64.NO_WRAP), Charsets.UTF_8)
    }

    /**
     * Appends the issuing state to the document code, inserting "<" when the code has one
     * character. "P" with "UTO" gives "P<UTO", while "ID" with "UTO" gives "IDUTO". Without DG1 it
     * throws a plain Exception.
     */
    private fun getMrzCharacters(nfcData: InternalNfcData): String {
        if(nfcData.dg1File != null){
            val info = (nfcData.dg1File?.mrzInfo ?: throw Exception())
            var docCode = info.documentCode
            docCode += if (docCode.length > 1) {
                info.issuingState
            } else {
                "<" + info.issuingState
            }
            return docCode
        }
        throw Exception()
    }

    /**
     * Digests each data group the SOD lists using the SOD's algorithm and compares the result with
     * the stored hash. It returns false when the SOD, its hash map or its algorithm is missing,
     * when the algorithm is unknown, or at the first mismatch. Data groups whose raw bytes are
     * null are skipped and count as matching. Key 12 maps to null, so DG12 is never compared. An
     * empty hash map yields true.
     */
    private fun checkHashes(cardDetails: NfcData, internalNfcData: InternalNfcData): Boolean {
        val hashMap = if (internalNfcData.sodFile != null && internalNfcData.sodFile?.dataGroupHashes != null)
            internalNfcData.sodFile?.dataGroupHashes
        else
            return false

        for (key in hashMap!!.keys) {
            val value: ByteArray? = hashMap[key]

            try {
                if(internalNfcData.sodFile != null && internalNfcData.sodFile?.digestAlgorithm != null) {
                    val md = MessageDigest.getInstance(internalNfcData.sodFile!!.digestAlgorithm)
                    var dgHash: ByteArray? = null
                    val dgInput: ByteArray? = when (key) {
                        1 -> cardDetails.dg1
                        2 -> cardDetails.dg2
                        3 -> cardDetails.dg3
                        4 -> cardDetails.dg4
                        5 -> cardDetails.dg5
                        6 -> cardDetails.dg6
                        7 -> cardDetails.dg7
                        8 -> cardDetails.dg8
                        9 -> cardDetails.dg9
                        10 -> cardDetails.dg10
                        11 -> cardDetails.dg11
                        12 -> null
                        13 -> cardDetails.dg13
                        14 -> cardDetails.dg14
                        15 -> cardDetails.dg15
                        else -> null
                    }
                    if (dgInput != null)
                        dgHash = md.digest(dgInput)
                    if (dgHash != null && dgHash.isNotEmpty()) {
                        // Checking the sizes first keeps the byte loop below from indexing past
                        // the end of value; a missing SOD hash also counts as a mismatch.
                        if (value == null || dgHash.size != value.size) {
                            Log.d("NORRILIN_NFC_TAG", "Hash did not match for key $key    value :${Arrays.toString(value)}    length=${value?.size ?: 0}")
                            return false
                        } else {
                            // Returns on the first differing byte, logging its index and both
                            // arrays.
                            for (j in dgHash.indices) {
                                if (dgHash[j] != value[j]) {
                                    Log.d("NORRILIN_NFC_TAG", "i=$j    dgDigest=${dgHash[j]}        value=${value[j]}   Hash did not match for key $key    value :${Arrays.toString(value)}    length=${value.size}   dgDigest=${Arrays.toString(dgHash)}")
                                    return false
                                }
                            }
                        }
                    }
                } else {
                    return false
                }
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
                return false
            }

            Log.d("NORRILIN_NFC_TAG", "Hash matched for key $key")

        }
        return true
    }

    /**
     * Reads the SOD first, then the COM, whose tag list decides which data groups are read. Each
     * tag is mapped to a data group number and then to a file id. If the COM read failed, comFile
     * stays null, and the thrown Exception aborts the whole read.
     */
    private fun readFiles(ps: PassportService, cardDetails: NfcData, internalNfcData: InternalNfcData) {
        readDgFile(ps, cardDetails, internalNfcData, PassportService.EF_SOD)
        readDgFile(ps, cardDetails, internalNfcData, PassportService.EF_COM)
        val comFile = internalNfcData.comFile ?: throw Exception()
        val dgTags = comFile.tagList
        for (tagInt in dgTags) {
            readDgFile(ps, cardDetails, internalNfcData, LDSFileUtil.lookupFIDByDataGroupNumber(LDSFileUtil.lookupDataGroupNumberByTag(tagInt)))
        }
    }

    /**
     * Most cases read the raw bytes and then reopen the file to parse it, because readFile leaves
     * the first stream at end of file. DG8, DG9, DG10 and DG13 are stored only as raw bytes, and
     * file ids matched by no case are ignored. A CardServiceException leaves that file unset and
     * lets the read continue, an IOException aborts the caller, and any other exception is logged
     * only.
     */
    private fun readDgFile(ps: PassportService, cardDetails: NfcData, internalNfcData: InternalNfcData, dg: Short) {
        var inputStream: InputStream? = null
        try {
            inputStream = ps.getInputStream(dg)

            when (dg) {
                PassportService.EF_COM -> {
                    callListenerWithUpdate("Reading data group directory. . .")
                    cardDetails.com = readFile((inputStream))
                    inputStream = ps.getInputStream(dg)
                    internalNfcData.comFile = LDSFileUtil.getLDSFile(dg, inputStream) as COMFile
                }
                PassportService.EF_SOD -> {
                    callListenerWithUpdate("Reading document security object. . .")
                    cardDetails.sod = readFile(inputStream)
                    inputStream = ps.getInputStream(dg)
                    internalNfcData.sodFile = LDSFileUtil.getLDSFile(dg, inputStream) as SODFile
                }
                PassportService.EF_DG1 -> {
                    callListenerWithUpdate("Reading data group 1. . .")
                    cardDetails.dg1 = readFile(inputStream)
                    inputStream = ps.getInputStream(dg)
                    internalNfcData.dg1File = LDSFileUtil.getLDSFile(dg, inputStream) as DG1File
                }
                PassportService.EF_DG2 -> {
                    callListenerWithUpdate("Reading data group 2. . .")
                    cardDetails.dg2 = readFile(inputStream)
                    inputStream = ps.getInputStream(dg)
                    internalNfcData.dg2File = LDSFileUtil.getLDSFile(dg, inputStream) as DG2File
                }
                PassportService.EF_DG3 -> {
                    callListenerWithUpdate("Reading data group 3. . .")
                    cardDetails.dg3 = readFile(inputStream)
                    inputStream = ps.getInputStream(dg)
                    internalNfcData.dg3File = LDSFileUtil.getLDSFile(dg, inputStream) as DG3File
                }
                PassportService.EF_DG4 -> {
                    callListenerWithUpdate("Reading data group 4. . .")
                    cardDetails.dg4 = readFile(inputStream)
                    inputStream = ps.getInputStream(dg)
                    internalNfcData.dg4File = LDSFileUtil.getLDSFile(dg, inputStream) as DG4File
                }
                PassportService.EF_DG5 -> {
                    callListenerWithUpdate("Reading data group 5. . .")
                    cardDetails.dg5 = readFile(inputStream)
                    inputStream = ps.getInputStream(dg)
                    internalNfcData.dg5File = LDSFileUtil.getLDSFile(dg, inputStream) as DG5File
                }
                PassportService.EF_DG6 -> {
                    callListenerWithUpdate("Reading data group 6. . .")
                    cardDetails.dg6 = readFile(inputStream)
                    inputStream = ps.getInputStream(dg)
                    internalNfcData.dg6File = LDSFileUtil.getLDSFile(dg, inputStream) as DG6File
                }
                PassportService.EF_DG7 -> {
                    callListenerWithUpdate("Reading data group 7. . .")
                    cardDetails.dg7 = readFile(inputStream)
                    inputStream = ps.getInputStream(dg)
                    internalNfcData.dg7File = LDSFileUtil.getLDSFile(dg, inputStream) as DG7File
                }
                PassportService.EF_DG8 -> {
                    callListenerWithUpdate("Reading data group 8. . .")
                    cardDetails.dg8 = readFile(inputStream)
                }
                PassportService.EF_DG9 -> {
                    callListenerWithUpdate("Reading data group 9. . .")
                    cardDetails.dg9 = readFile(inputStream)
                }
                PassportService.EF_DG10 -> {
                    callListenerWithUpdate("Reading data group 10. . .")
                    cardDetails.dg10 = readFile(inputStream)
                }
                PassportService.EF_DG11 -> {
                    callListenerWithUpdate("Reading data group 11. . .")
                    cardDetails.dg11 = readFile(inputStream)
                    inputStream = ps.getInputStream(dg)
                    internalNfcData.dg11File = LDSFileUtil.getLDSFile(dg, inputStream) as DG11File
                }
                PassportService.EF_DG12 -> {
                    callListenerWithUpdate("Reading data group 12. . .")
                    cardDetails.dg12 = readFile(inputStream)
                    inputStream = ps.getInputStream(dg)
                    internalNfcData.dg12File = LDSFileUtil.getLDSFile(dg, inputStream) as DG12File
                }
                PassportService.EF_DG13 -> {
                    callListenerWithUpdate("Reading data group 13. . .")
                    cardDetails.dg13 = readFile(inputStream)
                }
                PassportService.EF_DG14 -> {
                    callListenerWithUpdate("Reading data group 14. . .")
                    cardDetails.dg14 = readFile(inputStream)
                    inputStream = ps.getInputStream(dg)
                    internalNfcData.dg14File = LDSFileUtil.getLDSFile(dg, inputStream) as DG14File
                }
                PassportService.EF_DG15 -> {
                    callListenerWithUpdate("Reading data group 15. . .")
                    cardDetails.dg15 = readFile(inputStream)
                    inputStream = ps.getInputStream(dg)
                    internalNfcData.dg15File = LDSFileUtil.getLDSFile(dg, inputStream) as DG15File
                }

            }

        } catch (cse: CardServiceException) {
            cse.printStackTrace()
        } catch (ioe: IOException) {
            throw ioe
        } catch (e: Exception) {
            Log.e("NorrilinError", "Please report the following exception:")
            e.printStackTrace()
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1: 2500 bytes arrive as 1024, 1024
     * and 452. It does not close the stream.
     */
    @Throws(IOException::class)
    private fun readFile(fis: InputStream): ByteArray {
        val baos = ByteArrayOutputStream()
        val buffer = ByteArray(1024)
        var length = fis.read(buffer, 0, buffer.size)
        while (length != -1) {
            baos.write(buffer, 0, length)
            length = fis.read(buffer, 0, buffer.size)
        }
        baos.flush()
        return baos.toByteArray()
    }

    /**
     * Decodes every image in every face entry, and each decoded bitmap replaces the previous one,
     * so the last image is returned. A short image stream makes readFully throw EOFException,
     * which is rethrown as an IOException. Card errors and other exceptions are logged, and the
     * method then returns null.
     */
    private fun faceImage(dg2File: DG2File?): Bitmap? {
        if (dg2File != null) {
            try {
                var bitmap: Bitmap? = null
                for (faceInfo in dg2File.faceInfos) {
                    for (faceImageInfo in faceInfo.faceImageInfos) {
                        val imageLength = faceImageInfo.imageLength
                        val dataInputStream = DataInputStream(faceImageInfo.imageInputStream)
                        val buffer = ByteArray(imageLength)
                        dataInputStream.readFully(buffer, 0, imageLength)
                        bitmap = NfcUtils.read(buffer)
                    }
                }
                return bitmap
            } catch (cse: CardServiceException) {
                cse.printStackTrace()
            } catch (ioe: IOException) {
                throw ioe
            } catch (e: Exception) {
                Log.e("NorrilinError", "Please report the following exception:")
                e.printStackTrace()
            }

        }
        return null
    }
}
