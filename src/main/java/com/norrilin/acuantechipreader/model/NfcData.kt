/*
 * Holds what was read from an identity document chip. The fields parsed from the DG1
 * machine-readable zone are copied into plain strings when the object is built. Raw bytes of each
 * data group, the SOD and the COM can be kept in module-internal fields and fetched through
 * getBytes by ByteGroup. Validation results start as UNKNOWN and passportDataValid as false, for
 * other code to set later. getAge and isExpired hand the stored MRZ date strings to
 * NorrilinDateParser together with the current time, and toString prints every text and status
 * field one per line.
 */
package com.norrilin.acuantechipreader.model

import android.graphics.Bitmap

import com.norrilin.acuantechipreader.utils.NorrilinDateParser

import java.io.Serializable
import java.util.Calendar

import net.sf.scuba.data.Gender

import org.jmrtd.lds.icao.DG1File

class NfcData(dg1: DG1File) : Serializable {
    enum class OzoneResultStatus {
        /** Successfully validated  */
        SUCCESS,

        /** Failed validating  */
        FAILED,

        /** Does not know the status  */
        UNKNOWN,

        /** No validation is performed  */
        NOT_PERFORMED
    }

    /**
     * Keys for getBytes; each constant maps to the byte field of the same name.
     */
    enum class ByteGroup {
        DG1, DG2, DG3, DG4, DG5, DG6,
        DG7, DG8, DG9, DG10, DG11, DG12,
        DG13, DG14, DG15, SOD, COM
    }

    /**
     * Raw group bytes stay null until code in the same module assigns them. getBytes returns the
     * stored array itself, not a copy.
     */
    internal var com: ByteArray? = null
    internal var dg1: ByteArray? = null
    internal var dg10: ByteArray? = null
    internal var dg11: ByteArray? = null
    internal var dg12: ByteArray? = null
    internal var dg13: ByteArray? = null
    internal var dg14: ByteArray? = null
    internal var dg15: ByteArray? = null
    internal var dg2: ByteArray? = null
    internal var dg3: ByteArray? = null
    internal var dg4: ByteArray? = null
    internal var dg5: ByteArray? = null
    internal var dg6: ByteArray? = null
    internal var dg7: ByteArray? = null
    internal var dg8: ByteArray? = null
    internal var dg9: ByteArray? = null
    var image: Bitmap? = null
        set
    var passportDataValid: Boolean = false
    internal var sod: ByteArray? = null
    var dateOfBirth: String
    var documentExpiryDate: String
    var documentCode: String
    var issuingAuthority: String
    var documentNumber: String
    var nationality: String
    var personalNumber: String
    var firstName: String
    var lastName: String
    var documentType: String
    var documentSubType: String
    var gender: String
    var passportSigned: OzoneResultStatus
    var passportCountrySigned: OzoneResultStatus

    init {
        dateOfBirth = dg1.mrzInfo.dateOfBirth
        documentExpiryDate = dg1.mrzInfo.dateOfExpiry
        documentCode = dg1.mrzInfo.documentCode
        issuingAuthority = dg1.mrzInfo.issuingState
        documentNumber = dg1.mrzInfo.documentNumber
        nationality = dg1.mrzInfo.nationality
        personalNumber = dg1.mrzInfo.personalNumber
        // MRZ names use '<' as filler, so 'ANNA<MARIA<<' becomes 'ANNA MARIA' after replacing and
        // trimming. The secondary identifier fills firstName and the primary identifier fills
        // lastName.
        firstName = dg1.mrzInfo.secondaryIdentifier.replace('<', ' ').trim()
        lastName = dg1.mrzInfo.primaryIdentifier.replace('<', ' ').trim()
        // Type is the first character of the document code, e.g. 'P' from 'P<'; an empty code
        // gives '?'.
        documentType = if (dg1.mrzInfo.documentCode.length > 0)
            dg1.mrzInfo.documentCode.substring(0, 1)
        else
            "?"
        // Subtype is the second character, so 'P<' gives '<' and 'ID' gives 'D'. A code shorter
        // than two characters also yields '<'.
        documentSubType = if (dg1.mrzInfo.documentCode.length >= 2)
            dg1.mrzInfo.documentCode.substring(1, 2)
        else
            "<"

        // Starts as '?', which stays for a null gender or any value other than MALE or FEMALE.
        gender = "?"
        if (dg1.mrzInfo.gender != null) {
            when (dg1.mrzInfo.gender) {
                Gender.MALE -> gender = "M"
                Gender.FEMALE -> gender = "F"
                else -> {}
            }
        }
        passportDataValid = false
        // No signature check runs here; both statuses read UNKNOWN until something outside this
        // class sets them.
        passportCountrySigned = OzoneResultStatus.UNKNOWN
        passportSigned = OzoneResultStatus.UNKNOWN
    }

    fun getAge(): Int? {
        // Two clock readings are taken: the first is the reference time, and the second goes to
        // parseDobDate with the stored birth date string. The nullable result comes straight from
        // NorrilinDateParser.getAge.
        val currentDate = Calendar.getInstance().time
        val parsedDate = Calendar.getInstance().time
        return NorrilinDateParser.getAge(currentDate, NorrilinDateParser.parseDobDate(parsedDate, dateOfBirth))
    }

    fun isExpired(): Boolean? {
        // Same pattern as getAge, but it uses the expiry date string and the parser's isExpired.
        val currentDate = Calendar.getInstance().time
        val parsedDate = Calendar.getInstance().time
        return NorrilinDateParser.isExpired(currentDate, NorrilinDateParser.parseExpDate(parsedDate, documentExpiryDate))
    }

    /*
    * Returns the raw bytes of the given data group, or null if not set
    * */
    fun getBytes(group: ByteGroup?): ByteArray? {
        // A null group matches no branch and falls through to return null, just like a group whose
        // bytes were never set.
        when (group) {
            ByteGroup.DG1 -> return dg1
            ByteGroup.DG2 -> return dg2
            ByteGroup.DG3 -> return dg3
            ByteGroup.DG4 -> return dg4
            ByteGroup.DG5 -> return dg5
            ByteGroup.DG6 -> return dg6
            ByteGroup.DG7 -> return dg7
            ByteGroup.DG8 -> return dg8
            ByteGroup.DG9 -> return dg9
            ByteGroup.DG10 -> return dg10
            ByteGroup.DG11 -> return dg11
            ByteGroup.DG12 -> return dg12
            ByteGroup.DG13 -> return dg13
            ByteGroup.DG14 -> return dg14
            ByteGroup.DG15 -> return dg15
            ByteGroup.SOD -> return sod
            ByteGroup.COM -> return com
            else -> {}
        }
        return null
    }

    override fun toString(): String {
        return cardDetailsString()
    }

    fun cardDetailsString(): String {
        // Builds 'label :value' lines joined by newlines, with no trailing newline. The labels
        // follow MRZ field names rather than property names.
        var descriptionString =
            "dateOfBirth :" + dateOfBirth
        descriptionString += "\ndateOfExpiry :" + documentExpiryDate
        descriptionString += "\ndocumentCode :" + documentCode
        descriptionString += "\nissuingState :" + issuingAuthority
        descriptionString += "\ndocumentNumber :" + documentNumber
        descriptionString += "\nnationality :" + nationality
        descriptionString += "\npersonalNumber :" + personalNumber
        descriptionString += "\nprimaryIdentifier :" + firstName
        descriptionString += "\nsecondaryIdentifier :" + lastName
        descriptionString += "\ndocumentType :" + documentType
        descriptionString += "\ndocumentSubType :" + documentSubType
        descriptionString += "\ngender :" + gender
        descriptionString += "\npassportDataValid :" + passportDataValid
        descriptionString += "\npassportSigned :" + passportSigned
        descriptionString += "\npassportCountrySigned :" + passportCountrySigned
        return descriptionString
    }
}
