/*
 * Holds the filters and sort choice for a triage-note search in one shared instance. Each getter
 * turns a selection into request values such as ids, slugs or a sort key. When its flag is true, a
 * getter also appends a readable label to appliedFilters. setDefaults clears the selections, then
 * adds the default statuses and sort. Only onClearData empties appliedFilters, so calling the
 * flagged getters twice without it adds each label again.
 */
package fragments.triagenotes.models

import fragments.Calendar.models.LocationData
import fragments.TaskAndAlert.TaskHint
import fragments.TaskAndAlert.models.TandAGroupItem
import fragments.encounter.providerNote.models.NoteStatus
import listener.ClearAllModelsListener
import models.Patient
import models.Provider
import util.utilities.AppData
import util.utilities.Constants
import util.utilities.FieldUtil
import util.utilities.ProviderUtil
import util.utilities.TextUtils
import util.utilities.listAdapterUtil.ListUtil

class TriageNotesSearchModel: ClearAllModelsListener {

    var patientList: ArrayList<Patient> = arrayListOf()

    var mLocationList: ArrayList<LocationData> = arrayListOf()

    var createdByList: ArrayList<Provider> = arrayListOf()

    @JvmField
    var assignToList: ArrayList<Provider> = arrayListOf()

    var mResolvedList: ArrayList<Provider> = arrayListOf()

    var entityID: String? = null

    @JvmField
    var statusList: ArrayList<NoteStatus> = arrayListOf()

    var createdFrom: String? = null

    var createdTo: String? = null

    var mAssignedGroupList: ArrayList<TandAGroupItem> = arrayListOf()

    var mMultiSelectIsTrue = false

    /**
     * The default label "Disposition" maps to "reviewed_on" in getSortByKey.
     */
    var sortBy: String = "Disposition"

    var orderBy: String = "desc"

    var mAssignToListAddUpdate: ArrayList<Provider> = arrayListOf()

    var firstTime: Boolean = true

    var page: Int = 1

    /**
     * Filled only as a side effect of the getters, one "Name: values" entry per flagged call.
     */
    var appliedFilters: ArrayList<String> = arrayListOf()

    var mTriageNotesCheckBoolean = false

    var locationId: String? = null

    var title : String? = null

    companion object {
        @JvmStatic
        var instance: TriageNotesSearchModel = TriageNotesSearchModel()
    }

    /**
     * Acts on the shared instance whatever the receiver is. Sort fields, page, flags, entityID,
     * locationId and title are kept. The dates become "" rather than null, so their getters return
     * "" without adding a label.
     */
    override fun onClearData(): Boolean {
        instance.statusList.clear()
        instance.appliedFilters.clear()
        instance.mAssignedGroupList.clear()
        instance.mResolvedList.clear()
        instance.createdByList.clear()
        instance.patientList.clear()
        instance.mLocationList.clear()
        instance.assignToList.clear()
        instance.mAssignToListAddUpdate.clear()
        instance.createdTo = ""
        instance.createdFrom = ""
        return true
    }

    fun setDefaults() {
        // The clear comes first so the defaults below do not pile on earlier selections.
        onClearData()

        if (mTriageNotesCheckBoolean)
            instance.assignToList.add(ProviderUtil.getProviderInfo())

        if (AppData.getInstance().isOakMed)
            instance.statusList.add(TaskHint.getAllType())
        else {
            instance.statusList.add(TaskHint.getPendType())
            instance.statusList.add(TaskHint.getPartialType())
        }

        // Under isOakMed the label "Created By" maps to the key "created". Otherwise "Disposition"
        // maps to "reviewed_on".
        instance.sortBy = if (AppData.getInstance().isOakMed) "Created By" else "Disposition"
        instance.orderBy = "desc"

    }


    fun getCreatedFrom1(): String? {
        // A non-null date is returned even when it is not valid text; only the label depends on
        // isTextValid. A null date gives "".
        return if (instance.createdFrom != null) {
            if (TextUtils.isTextValid(createdFrom)) appliedFilters.add("Created From: " + TextUtils.getValidText(createdFrom))
            instance.createdFrom
        } else ""
    }

    fun getCreatedTo1(): String? {
        return if (instance.createdTo != null) {
            if (TextUtils.isTextValid(createdTo)) appliedFilters.add("Created To: " + TextUtils.getValidText(createdTo))
            instance.createdTo
        } else ""
    }

    fun getPatients(forPid: Boolean): String {
        return if (ListUtil.isValidList(patientList)) {
            if (forPid) {
                // The label lists full names, while the returned value lists pid values. With
                // forPid false, the names joined by Constants.SEPARATOR are returned and no label
                // is added.
                appliedFilters.add("Patients: "+ TextUtils.makeFirstLetterCapital(ListUtil.getListByKeyWithSeparator(patientList,FieldUtil.FULL_NAME, Constants.SEPARATOR)))
                ListUtil.getListByKey(patientList, "pid")
            } else ListUtil.getListByKeyWithSeparator(patientList,FieldUtil.FULL_NAME, Constants.SEPARATOR)

        } else ""
    }

    fun getLocation(forLocationId: Boolean): String {
        return if (ListUtil.isValidList(mLocationList)) {
            if (forLocationId) {
                // The label shows location names, but the request gets ids.
                appliedFilters.add("Locations: "+ TextUtils.makeFirstLetterCapital(ListUtil.getListByKey(mLocationList, "name")))
                ListUtil.getListByKey(mLocationList, "id")
            } else ListUtil.getListByKey(mLocationList, "name")

        } else ""
    }

    fun getCreatedBy(forId: Boolean): String {
        return if (ListUtil.isValidList(createdByList)) {
            if (forId) {
                // Commas in the joined names get a following space for display, so two providers
                // read "A, B" in the label. The returned value is the ids.
                appliedFilters.add("Created By: "+TextUtils.makeFirstLetterCapital(ListUtil.getListByKeySeparator(createdByList, "name").replace(Constants.COMMA,", ")))
                ListUtil.getListByKey(createdByList, "id")
            } else ListUtil.getListByKey(createdByList, "name")

        } else ""
    }

    fun getAssignTo(forId: Boolean): String {
        return if (ListUtil.isValidList(assignToList)) {
            if (forId) {
                appliedFilters.add("Assign To: "+TextUtils.makeFirstLetterCapital(ListUtil.getListByKeySeparator(assignToList, "name").replace(Constants.COMMA,", ")))
                ListUtil.getListByKey(assignToList, "id")
            } else ListUtil.getListByKey(assignToList, "name")

        } else ""
    }

    fun getResolvedBy(forId: Boolean): String {
        return if (ListUtil.isValidList(mResolvedList)) {
            if (forId) {
                appliedFilters.add("Resolved By: " + TextUtils.makeFirstLetterCapital(ListUtil.getListByKeySeparator(mResolvedList, "name").replace(Constants.COMMA, ", ")))
                ListUtil.getListByKey(mResolvedList, "id")
            } else ListUtil.getListByKey(mResolvedList, "name")

        } else ""
    }

    /**
     * Both branches return the slugs, so the flag only decides whether a "Status" label of titles
     * is added.
     */
    fun getPending(shouldAddInAppliesFilter: Boolean): String {
        return if (ListUtil.isValidList(statusList)) {
            if (shouldAddInAppliesFilter) {
                appliedFilters.add("Status: "+TextUtils.makeFirstLetterCapital(ListUtil.getListByKeySeparator(statusList,"title")))
                ListUtil.getListByKey(statusList, "slug")
            } else ListUtil.getListByKey(statusList, "slug")
        } else ""
    }

    fun getSortBy(forId: Boolean): String? {
        return if (TextUtils.isTextValid(instance.sortBy)) {
            if (forId) {
                appliedFilters.add("Sort By: ${instance.sortBy}")
                // An unmapped label such as "Updated" gives "", while the label is still recorded
                // as applied.
                getSortByKey(instance.sortBy)
            } else instance.sortBy
        } else ""
    }

    fun getSortOrder(forId: Boolean): String? {
        return if (TextUtils.isTextValid(instance.orderBy)) {
            if (forId) {
                // Only the exact value "asc" is shown as Ascending, and any other valid value is
                // labeled Descending.
                appliedFilters.add("Sort Order By: " + if (instance.orderBy == "asc") "Ascending" else "Descending")
                instance.orderBy
            } else instance.orderBy
        } else "desc"
    }

    // Maps the displayed sort label to the key sent with the request
    private fun getSortByKey(key: String): String {
        // Labels are matched exactly and are case-sensitive.
        when (key) {
            "Disposition" -> return "reviewed_on"

            "Created By" -> return "created"

            "Updated By" -> return "updated"
        }

        return ""
    }

}
