/*
 * Holds an appointment status as a serializable, cloneable value of slug, title and color, and
 * shows it by its title when turned into a string. The companion helpers each build a new list of
 * shallow clones from a given list, so edits to the copies leave the originals untouched. Each
 * loop runs only when ListUtil.isValidList accepts the input; otherwise an empty list comes back.
 */
package fragments.Calendar.oakmed.models

import java.io.Serializable
import java.util.ArrayList

import util.utilities.listAdapterUtil.ListUtil

class AppointmentStatus private constructor(var slug: String, var title: String, var color: String) : Serializable, Cloneable {
    override fun toString(): String {
        return title
    }

    /**
     * super.clone makes a field-by-field copy, and because the class implements Cloneable the
     * catch only rewraps a checked exception.
     */
    public override fun clone(): AppointmentStatus {
        try {
            return super.clone() as AppointmentStatus
        } catch (e: CloneNotSupportedException) {
            throw RuntimeException(e)
        }
    }

    companion object {
        private const val serialVersionUID = 1L

        fun getClonedData(selectedItems: ArrayList<AppointmentStatus?>): ArrayList<*> {
            val clonedList = ArrayList<AppointmentStatus>()
            if (ListUtil.isValidList(selectedItems)) {
                for (item in selectedItems) {
                    if (!clonedList.contains(item)) {
                        // A null element in the list throws NullPointerException at item!!.
                        clonedList.add(item!!.clone())
                    }
                }
            }
            return clonedList
        }

        fun getClonedObj(selectedItems: ArrayList<*>): ArrayList<AppointmentStatus> {
            val clonedList = ArrayList<AppointmentStatus>()
            if (ListUtil.isValidList(selectedItems)) {
                // Because of this unchecked cast, any element that is not an AppointmentStatus
                // fails with ClassCastException when it is cloned.
                for (item in selectedItems as ArrayList<AppointmentStatus>) {
                    if (!clonedList.contains(item)) {
                        clonedList.add(item.clone())
                    }
                }
            }
            return clonedList
        }

        fun getClonedStatus(selectedItems: ArrayList<AppointmentStatus?>): ArrayList<AppointmentStatus> {
            val clonedList = ArrayList<AppointmentStatus>()
            if (ListUtil.isValidList(selectedItems)) {
                for (item in selectedItems) {
                    if (!clonedList.contains(item)) {
                        clonedList.add(item!!.clone())
                    }
                }
            }
            return clonedList
        }
    }
}
