/*
 * Joins one field of each list element, read by reflection, into a single separator-delimited
 * string, optionally dropping duplicate values.
 */
package util.utilities.listAdapterUtil

import android.text.TextUtils
import util.utilities.Constants
import util.utilities.Logger

class KotlinListUtil {

    fun getListByKeySeparator(data: ArrayList<*>, key: String, allowDuplicates: Boolean): String {
        var idsList = getIdsList(data, key)
        if (!allowDuplicates) {
            try {
                // Putting the values in a HashSet drops repeats but leaves their order
                // unspecified, so "3","1","3" may join as 1 then 3 or as 3 then 1.
                val hashSet = HashSet(idsList.toList())
                idsList = hashSet.toTypedArray()
            } catch (e: Exception) {
                Logger.logException(e)
            }
        }
        return TextUtils.join(Constants.SEPARATOR, idsList)
    }

    /**
     * Reads the field named [key] of each element by reflection and collects its non-null values as strings.
     */
    private fun getIdsList(data: ArrayList<*>, key: String): Array<String?> {
        var i = 0
        val idsList = arrayOfNulls<String>(data.size)
        if (ListUtil.isValidList(data)) {
            for (o in data) {
                try {
                    // getDeclaredField finds only fields declared on the element's own class, so
                    // inherited fields are not found. Any lookup or read failure is logged, and
                    // that element is skipped.
                    val value = o!!::class.java.getDeclaredField(key)[o]
                    if (null != value) {
                        idsList[i] = value.toString()
                        i++
                    }
                } catch (e: Exception) {
                    Logger.logException(e)
                }
            }
        }
        // Only the first i slots hold values, so the copy trims the trailing nulls; for example, 3
        // elements with one null value give length 2.
        return idsList.copyOf(i)
    }
}
