/*
 * Holds one shared set of appointment search filters and turns them into request parameters and
 * readable labels. Screens fill the public lists and date strings on the single instance from
 * getSearchInstance. When their list has entries, the get...Ids, get...Slug and getAppointStatuses
 * methods each return a service value and also append a label to appliedFilters; addDateFilters
 * does the same for date ranges. These calls add rather than replace, so appliedFilters grows on
 * every call until onClearData empties it along with the other selections.
 */
package fragments.Calendar.oakmed.models

import fragments.Calendar.AppointmentUtil
import fragments.Calendar.models.Facility
import fragments.encounter.models.EncType
import fragments.encounter.providerNote.models.NoteStatus
import models.Patient
import models.Provider
import util.utilities.Constants
import util.utilities.DateTimeUtil
import util.utilities.FieldUtil
import util.utilities.TextUtils
import util.utilities.listAdapterUtil.ListUtil

/**
 * The constructor is private, so the companion's searchInstance is the only instance and every
 * caller reads and writes the same filter state.
 */
class GAppointSchModel private constructor() {

    @JvmField
    var facilities: ArrayList<Facility> = ArrayList()
    @JvmField
    var providers: ArrayList<Provider> = ArrayList()
    @JvmField
    var patients: ArrayList<Patient> = ArrayList()
    @JvmField
    var appointStatuses: ArrayList<String> = ArrayList()
    @JvmField
    var visitTypeList: ArrayList<EncType> = ArrayList()
    @JvmField
    var encStatusList: ArrayList<NoteStatus> = ArrayList()
    @JvmField
    var eBillStatusList: ArrayList<NoteStatus> = ArrayList()
    @JvmField
    var encFromDate: String? = null
    @JvmField
    var encToDate: String? = null
    @JvmField
    var appointFromDate: String? = null
    @JvmField
    var appointToDate: String? = null
    /**
     * Starts at 1, and onClearData sets it back to 1; getExcludedTestPat returns the raw Int.
     */
    var excTestPatient=1
    /**
     * onClearData does not touch page, so a cleared search keeps its page number.
     */
    var page=1
    /**
     * Readable labels built as side effects of the getters below; entries are appended and never
     * deduplicated.
     */
    var appliedFilters: ArrayList<String> = ArrayList()

    companion object {
        private val searchInstance = GAppointSchModel()

        @JvmStatic
        fun getSearchInstance(): GAppointSchModel {
            return searchInstance
        }
    }

    /**
     * Empties the lists and sets the date fields to empty strings rather than null, so the date
     * getters without a Boolean return "" either way. AppointmentUtil.setDefaultGlobFilter runs
     * last, after everything here is cleared.
     */
    fun onClearData() {
        patients.clear()
        providers.clear()
        facilities.clear()
        appointStatuses.clear()
        encStatusList.clear()
        visitTypeList.clear()
        eBillStatusList.clear()
        encFromDate=""
        encToDate=""
        appointToDate=""
        appointFromDate=""
        excTestPatient=1
        appliedFilters.clear()
        AppointmentUtil.setDefaultGlobFilter()
    }

    /**
     * Reads the providers of the shared instance, which is this object because the constructor is
     * private.
     */
    fun isValidPro(): Boolean {
        return ListUtil.isValidList(GAppointSchModel.getSearchInstance().providers)
    }

    /**
     * With forService the stored text goes through DateTimeUtil.getServerDate for the request;
     * otherwise it goes through TextUtils.getValidText for display. The other three date getters
     * that take a Boolean work the same way.
     */
    fun getAppointFromDate(forService: Boolean): String {
        return if (forService)
            DateTimeUtil.getServerDate(appointFromDate.toString())
        else
            TextUtils.getValidText(appointFromDate.toString())
    }

    fun getAppointToDate(forService: Boolean): String {
        return if (forService)
            DateTimeUtil.getServerDate(appointToDate.toString())
        else
            TextUtils.getValidText(appointToDate.toString())
    }

    fun getEncFromDate(forService: Boolean): String {
        return if (forService)
            DateTimeUtil.getServerDate(encFromDate.toString())
        else
            TextUtils.getValidText(encFromDate.toString())
    }

    fun getEncToDate(forService: Boolean): String {
        return if (forService)
            DateTimeUtil.getServerDate(encToDate.toString())
        else
            TextUtils.getValidText(encToDate.toString())
    }

    /**
     * Returns patient pids joined with Constants.COMMA, so pids 5 and 9 give 5, COMMA, 9. Full
     * names joined with Constants.DIVIDER and capitalized go into the "Patients: " label. An empty
     * list returns "" and adds no label.
     */
    fun getPatientPids(): String {
        return if (ListUtil.isValidList(patients)) {
            appliedFilters.add("Patients: " + TextUtils.makeFirstLetterCapital(ListUtil.getListByKeyWithSeparator(patients, FieldUtil.FULL_NAME, Constants.DIVIDER)))
            ListUtil.getListByKeyWithSeparator(patients, "pid", Constants.COMMA)
        } else {
            ""
        }
    }

    /**
     * Provider names are read with getListByKey and each COMMA is replaced by DIVIDER, so the
     * label uses the same divider as the patient label while the returned ids stay comma
     * separated.
     */
    fun getProviderIds(): String {
        return if (ListUtil.isValidList(providers)) {
            appliedFilters.add("Providers: " + TextUtils.makeFirstLetterCapital(ListUtil.getListByKey(providers,"name").replace(Constants.COMMA,Constants.DIVIDER)))
            ListUtil.getListByKeyWithSeparator(providers, "id", Constants.COMMA)
        } else {
            ""
        }
    }

    /**
     * Same as providers, but the returned value uses each facility's locId field rather than an
     * id.
     */
    fun getLocationIds(): String {
        return if (ListUtil.isValidList(facilities)) {
            appliedFilters.add("Locations: " + TextUtils.makeFirstLetterCapital(ListUtil.getListByKey(facilities,"name").replace(Constants.COMMA,Constants.DIVIDER)))
            ListUtil.getListByKeyWithSeparator(facilities, "locId", Constants.COMMA)
        } else {
            ""
        }
    }

    fun getAppointStatuses(): String {
        return if (ListUtil.isValidList(appointStatuses)) {
            appliedFilters.add("Appointment Status: " + TextUtils.makeFirstLetterCapital(TextUtils.getCommaSepStrFArray(appointStatuses)))
            TextUtils.getOnlyCommaSepStrFArray(appointStatuses)
        } else {
            ""
        }
    }

    /**
     * Unlike the getters above, the visit type, encounter status and eBill status labels are not
     * capitalized. Their returned slugs use getListByKey's own joining instead of an explicit
     * COMMA.
     */
    fun getVisitTypeSlug(): String {
        return if (ListUtil.isValidList(visitTypeList)) {
            appliedFilters.add("Visit Type: "+ListUtil.getListByKey(visitTypeList, "type"))
            ListUtil.getListByKey(visitTypeList, "slug")
        } else {
            ""
        }
    }

    fun getEncStatusSlug(): String {
        return if (ListUtil.isValidList(encStatusList)) {
            appliedFilters.add("Encounter Status: "+ListUtil.getListByKey(encStatusList, "title"))
            ListUtil.getListByKey(encStatusList, "slug")
        } else {
            ""
        }
    }

    fun getEBillStatusSlug(): String {
        return if (ListUtil.isValidList(this.eBillStatusList)) {
            appliedFilters.add("eSuperBill Status: "+ListUtil.getListByKey(eBillStatusList, "title"))
            ListUtil.getListByKey(eBillStatusList, "slug")
        } else {
            ""
        }
    }

    fun getExcludedTestPat(): Int {
        return excTestPatient
    }

    /**
     * The overloads without a Boolean map null to "", so addDateFilters can test and concatenate
     * them without null checks.
     */
    fun getEncFromDate(): String {
        return encFromDate ?: ""
    }

    fun getEncToDate(): String {
        return encToDate ?: ""
    }

    fun getAppointFromDate(): String {
        return appointFromDate ?: ""
    }

    fun getAppointToDate(): String {
        return appointToDate ?: ""
    }

    /**
     * Adds at most one label per range, and only when either end is set. Both ends give "Encounter
     * Date: A to B", only a start gives "Encounter From: A", and the remaining case gives
     * "Encounter To: B". For example, from set to A with an empty to yields "Encounter From: A".
     */
    fun addDateFilters() {
        if(TextUtils.isAnyValidValues(getEncFromDate(),getEncToDate())) {
            val dateFilter=if(TextUtils.isTextValid(getEncFromDate())&&TextUtils.isTextValid(getEncToDate())) {
                "Encounter Date: "+ getEncFromDate() +" to "+ getEncToDate()
            }else if(TextUtils.isTextValid(getEncFromDate())) {
                "Encounter From: "+ getEncFromDate()
            } else {
                "Encounter To: "+ getEncToDate()
            }
            appliedFilters.add(dateFilter)
        }
        // The appointment range follows the same three cases and is added after any encounter
        // label.
        if(TextUtils.isAnyValidValues(getAppointFromDate(),getAppointToDate())) {
            val dateFilter=if(TextUtils.isTextValid(getAppointFromDate())&&TextUtils.isTextValid(getAppointToDate())) {
                "Appointment Date: "+ getAppointFromDate() +" to "+ getAppointToDate()
            } else if(TextUtils.isTextValid(getAppointFromDate())) {
                "Appointment From: "+ getAppointFromDate()
            } else {
                "Appointment To: "+ getAppointToDate()
            }
            appliedFilters.add(dateFilter)
        }
    }
}
