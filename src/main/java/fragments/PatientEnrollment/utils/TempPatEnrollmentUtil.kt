/*
 * Reads a whole file into a byte array sized from the file's length, then deletes the file. If
 * reading throws, the stack trace is printed and the array is returned still zero-filled.
 */
package fragments.PatientEnrollment.utils

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream

class TempPatEnrollmentUtil {

    companion object {

        fun readFromFile(fileUri: String): ByteArray {
            val file = File(fileUri)
            val size = file.length().toInt()
            val bytes = ByteArray(size)
            try {
                val buf = BufferedInputStream(FileInputStream(file))
                buf.read(bytes, 0, bytes.size)
                buf.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The file is deleted whether or not the read succeeded.
            file.delete()
            return bytes
        }
    }

}
